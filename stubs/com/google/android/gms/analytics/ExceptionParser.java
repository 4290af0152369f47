// Stand-in for Google Analytics (play-services-analytics): turns an uncaught exception into the description that is reported.
package com.google.android.gms.analytics;

public interface ExceptionParser {
    String getDescription(String threadName, Throwable throwable);
}
