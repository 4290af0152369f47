package com.dorbetor.intecom.vtc.common;

import android.content.Context;
import android.os.Build;
import android.provider.Settings;

import java.net.InetAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Collections;

public class Device {

    /**
     * Read once, when the class loads.
     */
    public static String Manufacturer = Build.MANUFACTURER;
    public static String Model = Build.MODEL;
    public static String AndroidVersion = Build.VERSION.RELEASE;

    /**
     * The device's advertising-style id; without Google Play services this is the app's Android id.
     */
    public static String getAdID(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    /**
     * The first IPv4 address of the device that is not a loopback, or "" when there is none.
     */
    public static String getLocalIpAddress(Context context) throws SocketException {
        // Interfaces and addresses are tried in the order the system lists them; the first match
        // wins.
        for (NetworkInterface nif : Collections.list(NetworkInterface.getNetworkInterfaces())) {
            for (InetAddress address : Collections.list(nif.getInetAddresses())) {
                // A 4-byte address is IPv4; IPv6 addresses have 16 bytes and are skipped.
                if (!address.isLoopbackAddress() && address.getAddress().length == 4) {
                    return address.getHostAddress();
                }
            }
        }
        return "";
    }
}
