// Stand-in for the Facebook SDK (com.facebook.appevents): keeps the app ids activated, so a test can read them.
package com.facebook.appevents;

import android.app.Application;

import java.util.ArrayList;
import java.util.List;

public class AppEventsLogger {
    public static final List<String> activated = new ArrayList<>();

    public static void activateApp(Application application, String applicationId) {
        activated.add(applicationId);
    }
}
