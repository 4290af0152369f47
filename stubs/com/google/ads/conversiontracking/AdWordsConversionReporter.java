// Stand-in for the AdWords conversion tracking SDK (com.google.ads.conversiontracking): keeps each
// conversion report as "id|label|value|repeatable" in reports, so a test can read them.
package com.google.ads.conversiontracking;

import android.content.Context;

import java.util.ArrayList;
import java.util.List;

public class AdWordsConversionReporter {
    public static final List<String> reports = new ArrayList<>();

    public static void reportWithConversionId(Context context, String conversionId, String label, String value,
                                              boolean isRepeatable) {
        reports.add(conversionId + "|" + label + "|" + value + "|" + isRepeatable);
    }
}
