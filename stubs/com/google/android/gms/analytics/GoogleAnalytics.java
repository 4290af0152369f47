// Stand-in for Google Analytics (play-services-analytics): makes Trackers; the client id ("&cid") is random, one per process.
package com.google.android.gms.analytics;

import android.content.Context;

import java.util.UUID;

public class GoogleAnalytics {
    private static final GoogleAnalytics instance = new GoogleAnalytics();
    final String clientId = UUID.randomUUID().toString();

    public static GoogleAnalytics getInstance(Context context) {
        return instance;
    }

    public Tracker newTracker(String trackingId) {
        return new Tracker(trackingId, clientId);
    }
}
