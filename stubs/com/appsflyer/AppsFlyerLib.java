// Stand-in for the AppsFlyer SDK (com.appsflyer): keeps the dev key and each logged event
// ("name" plus its values, in events), so a test can read them. No attribution data ever arrives.
package com.appsflyer;

import android.content.Context;
import android.util.Pair;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class AppsFlyerLib {
    private static final AppsFlyerLib instance = new AppsFlyerLib();
    public final List<Pair<String, Map<String, Object>>> events = new ArrayList<>();
    public String devKey;
    public String androidId;
    public boolean started;

    public static AppsFlyerLib getInstance() {
        return instance;
    }

    public void setAndroidIdData(String androidId) {
        this.androidId = androidId;
    }

    public void setCollectAndroidID(boolean collect) {
    }

    public AppsFlyerLib init(String devKey, AppsFlyerConversionListener listener, Context context) {
        this.devKey = devKey;
        return this;
    }

    public void start(Context context) {
        started = true;
    }

    public void setDebugLog(boolean debug) {
    }

    public void logEvent(Context context, String eventName, Map<String, Object> eventValues) {
        events.add(Pair.create(eventName, eventValues));
    }
}
