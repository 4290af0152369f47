// Stand-in for the NetEase push client's PushManager (an outside push service that can't be had here).
// It assigns a device id the first time one is asked for and keeps it for the life of the process.
package com.netease.pushclient;

import java.util.UUID;

public class PushManager {
    private static String devId;

    public static void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
    }

    public static synchronized String getDevId() {
        if (devId == null) {
            devId = UUID.randomUUID().toString().replace("-", "");
        }
        return devId;
    }
}
