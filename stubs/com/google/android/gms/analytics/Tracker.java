// Stand-in for Google Analytics (play-services-analytics): keeps every hit it is sent (hits), so a test can read them.
package com.google.android.gms.analytics;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Tracker {
    public final List<Map<String, String>> hits = new ArrayList<>();
    private final Map<String, String> fields = new HashMap<>();

    Tracker(String trackingId, String clientId) {
        fields.put("&tid", trackingId);
        fields.put("&cid", clientId);
    }

    public String get(String key) {
        return fields.get(key);
    }

    /**
     * Only records the hit; nothing goes over the network, unlike Google Analytics.
     */
    public void send(Map<String, String> params) {
        Map<String, String> hit = new HashMap<>(fields);
        hit.putAll(params);
        hits.add(hit);
    }

    public void enableExceptionReporting(boolean enabled) {
        fields.put("exceptionReporting", String.valueOf(enabled));
    }

    public void enableAdvertisingIdCollection(boolean enabled) {
        fields.put("&aip", String.valueOf(!enabled));
    }

    public void enableAutoActivityTracking(boolean enabled) {
        fields.put("autoActivityTracking", String.valueOf(enabled));
    }
}
