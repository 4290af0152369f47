// Stand-in for Google Play services (play-services-safetynet): entry to the SafetyNet client.
package com.google.android.gms.safetynet;

import android.app.Activity;

public final class SafetyNet {
    public static SafetyNetClient getClient(Activity activity) {
        return new SafetyNetClient();
    }
}
