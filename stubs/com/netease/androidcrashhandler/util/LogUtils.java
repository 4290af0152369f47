// Stand-in for the NetEase crash handler's LogUtils (not served): writes to Android's log.
package com.netease.androidcrashhandler.util;

import android.util.Log;

public class LogUtils {
    public static void i(String tag, String msg) {
        Log.i(tag, msg);
    }
}
