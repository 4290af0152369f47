// Stand-in for the RenRen games kit's utilities (an outside publisher SDK that can't be had here): each answer is
// computed from the app's package and the device.
package com.renren.gameskit.renren;

import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.provider.Settings;

import java.nio.charset.StandardCharsets;
import java.util.UUID;

public class RenRenGamesKitUtil {
    public static String getAppID(Context context) {
        return context.getPackageName();
    }

    public static String getAppVersion(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }

    /** A stable id for this app on this device. */
    public static String getUUID2(Context context) {
        String androidId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        return UUID.nameUUIDFromBytes((context.getPackageName() + androidId).getBytes(StandardCharsets.UTF_8)).toString();
    }

    public static String getDetailDeviceType() {
        return Build.MANUFACTURER + " " + Build.MODEL;
    }

    /** The id a fast login uses: the device id without dashes. */
    public static String getRRFastLoginID(Context context) {
        return getUUID2(context).replace("-", "");
    }

    /** Where the app came from: the package that installed it, or "" when unknown. */
    public static String getF(Context context) {
        String installer = context.getPackageManager().getInstallerPackageName(context.getPackageName());
        return installer == null ? "" : installer;
    }
}
