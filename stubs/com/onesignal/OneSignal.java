// Stand-in for the OneSignal SDK (com.onesignal): keeps the app id it is given; no push arrives.
package com.onesignal;

import android.content.Context;

public class OneSignal {
    public static String appId;

    /**
     * Does nothing here; the real SDK initializes itself with this context.
     */
    public static void initWithContext(Context context) {
    }

    public static void setAppId(String id) {
        appId = id;
    }
}
