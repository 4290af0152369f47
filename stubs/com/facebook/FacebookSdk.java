// Stand-in for the Facebook SDK (com.facebook): keeps the app id and client token it is given.
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    public static String applicationId;
    public static String clientToken;

    public static void setApplicationId(String id) {
        applicationId = id;
    }

    public static void setClientToken(String token) {
        clientToken = token;
    }

    public static void sdkInitialize(Context context) {
    }
}
