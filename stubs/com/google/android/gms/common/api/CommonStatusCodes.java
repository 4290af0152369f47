// Stand-in for Google Play services (play-services-base): status codes shared by the Play services APIs.
package com.google.android.gms.common.api;

public class CommonStatusCodes {
    public static final int SUCCESS = 0;
    public static final int CANCELED = 16;

    /**
     * Names only SUCCESS and CANCELED; the real class names many more codes.
     */
    public static String getStatusCodeString(int statusCode) {
        switch (statusCode) {
            case SUCCESS: return "SUCCESS";
            case CANCELED: return "CANCELED";
            default: return "unknown status code: " + statusCode;
        }
    }
}
