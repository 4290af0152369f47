package com.dorbetor.intecom.vtc.common;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.View;

import com.dorbetor.intecom.vtc.util.PreferenceUtil;

import java.io.IOException;
import java.io.InputStream;
import java.util.HashMap;
import java.util.Map;
import java.util.Properties;

import renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame.resources.R;

public class Common {

    public static void showLog(String msg) {
        // A null message is logged as the text "null".
        Log.d("VTCSDK", String.valueOf(msg));
    }

    public static PreferenceUtil getPreferenceUtil(Context context) {
        return new PreferenceUtil(context);
    }

    /**
     * A value of the SDK config (res/raw/sdkconfig, lines "KEY=value"), or null when the key is absent.
     */
    public static String getConfigValue(Context context, String key) {
        // The resource is read again on every call. A read error leaves config empty, and the
        // result is then null.
        Properties config = new Properties();
        try (InputStream in = context.getResources().openRawResource(R.raw.sdkconfig)) {
            config.load(in);
        } catch (IOException e) {
            e.printStackTrace();
        }
        return config.getProperty(key);
    }

    /**
     * Asks for the right to draw over other apps, which the in-app notification dialog needs.
     */
    public static void checkPerms(Activity activity) {
        // Below API 23 this right comes with install, so nothing is asked.
        if (Build.VERSION.SDK_INT >= 23 && !Settings.canDrawOverlays(activity)) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    public static String initGetScreenResolution(Activity activity) {
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        // For example, "1080x1920", following the current orientation.
        return metrics.widthPixels + "x" + metrics.heightPixels;
    }

    /**
     * The screen's width and height in pixels for the current orientation.
     */
    public static Map<String, Integer> getOrientation(Activity activity, View container) {
        // The metrics follow the current rotation, so width and height swap when the screen turns.
        DisplayMetrics metrics = activity.getResources().getDisplayMetrics();
        Map<String, Integer> size = new HashMap<String, Integer>();
        size.put("width", metrics.widthPixels);
        size.put("height", metrics.heightPixels);
        return size;
    }

    /**
     * Whether Google Play services is installed on the device.
     */
    public static boolean checkPlayServices(Activity activity) {
        try {
            // Only checks that the package is installed, not its version or whether it is enabled.
            activity.getPackageManager().getPackageInfo("com.google.android.gms", 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
