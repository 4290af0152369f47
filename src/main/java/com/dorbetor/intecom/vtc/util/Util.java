/*
 * Holds process-wide settings, request and result codes, and helpers that build a device
 * description string and pack or unpack an account name and password through TribleDes. The device
 * string combines a serial number read by reflection with build properties. configAccountInfo
 * joins name and password with NOI before encrypting under KEYQR, and decodeInfo decrypts with
 * KEYQR and splits on NOI, so both must see the same NOI and KEYQR values for decoding to give
 * back the original pair.
 */
package com.dorbetor.intecom.vtc.util;

import android.os.Build;

import java.lang.reflect.Method;
import java.util.Map;

public class Util {

    public static  String SITE_KEY = "";
    public static  String CODE_VERSION = "";
    public static  String GAME_VERSION = "";

    public static final String ACCOUNT_USING_NUMBER = "ACCOUNT_USING_NUMBER";
    public static final String PHONE_ACTIVE = "PHONE_ACTIVE";

    public static  int DOWNLOAD_TYPE = -1;

    public static final String CAPTCHA_TOKEN = "CAPTCHA_TOKEN";

    public static final String PHONE_NUMBER = "PHONE_NUMBER";

    public static final String PASSWORD = "PASSWORD";


    public static  int ACTION_FIRST_OPEN = 1;
    public static  int ACTION_OPEN = 2;
    public static  int ACTION_CLOSE_APP = 3;
    public static  int ACTION_CRASH_APP = 4;
    public static  int ACTION_CLICK = 5;
    public static  int ACTION_INSTALL = 7;
    public static  int PAYMENT_TYPE_SECURE = 0;
    public static  int LIB_STATUS = 1;


    public static  int LIB_ALLOW_CHANGE_ACCOUNT = 0;

    /**
     * Management code with popup
     */
    public static int FLAG_OPEN_FORM_LOGIN = 0;
    /**
     * Map of URLs
     */
    public static Map<String,String> url  ;
    /**
     * current status of the otp code, used to decide the next step
     */
    public static int FLAG_REGISTER;

    /**
     * Request codes
     */
    public static final int REQUEST_CODE_REGISTER = 1, REQUEST_CODE_CHANGE_PASSWORD = 2, REQUEST_CODE_RESET_PASSWORD = 3
            , REQUEST_CODE_RESET_PASSWORD_TYPE = 4, REQUEST_CODE_RESET_PASSWORD_OTP = 5, REQUEST_CODE_WEBVIEW_PAYMENT = 8, REQUEST_CODE_LOGIN_OTP = 9, REQUEST_CODE_ACTIVE_OTP = 10;
    public static final int API_TYPE_IAP = 2;

    public static final int REQUEST_CODE_REGISTER_PASSWORD = 11;

    public static  int SHOW_FB_BTN = 1;
    public static  int SHOW_GG_BTN = 1;
    /**
     * Result code for a successful login
     */
    public static final int RESULT_LOGIN_SUCCESS = 200;
    public static final int RESULT_LOGIN = -2;
    public static final int RESULT_CODE_WEB_PAYMENT_IAP = 2;
    public static final int RESULT_REGISTER = 2;
    public static final int REQUEST_CODE_RELOGIN = 6;

    public static final int PAYMENT_VCOIN = 9;
    public static final int PAYMENT_TELCO = 10;

    public static  String INVALID_ACCESS_TOKEN = "-401";
    public static  String INVALID_ACCESS_TOKEN_BILLING = "-303";

    public static final String KEYQR = "KEYQR";
    /**
     * Separator that configAccountInfo places between account name and password. decodeInfo passes
     * it to String.split, which reads it as a regular expression, so any regex metacharacters
     * added here change how decoding splits.
     */
    public static  String NOI = "@3021e68df9a7200135725c633f236444@";
    public static final String EXTEND = "EXTEND";
    public static final int MAX_LENGTH_USERNAME = 16;
    public static final int MAX_LENGTH_PASSWORD = 18;
    public static final int MAX_LENGTH_OTP = 6;

    public static final int API_DEVIDE_TYPE = 4;


    /**
     * Builds the device description string
     * @return String device details
     */
    public static String getDeviceDetailt() {
        // The fingerprint appears twice joined by a hyphen, and the browser field gets an android
        // suffix. If the serial lookup returned null, String.format writes it as null, giving
        // null-null.
        String infoDevice = "";
        String fingerPrint = getSerialDeviceID();
        String deviceBrowser = "VTCAPP";
        String os = "android-" + Build.VERSION.RELEASE;
        String device = Build.MODEL;
        String deviceType = "Mobile";
        String resolution = "Mobile";
        infoDevice = String.format("fingerprint:%s-%s;devicebrowser:%s-%s;OS:%s;device:%s;devicetype:%s;resolution:%s", fingerPrint, fingerPrint, deviceBrowser, "android", os, device, deviceType, resolution);
        // Removes every space, including those inside the OS release and model, so a model of
        // "Pixel 7" ends up as device:Pixel7. The trim that follows only affects other leading or
        // trailing whitespace.
        infoDevice = infoDevice.replace(" ", "");
        return infoDevice.trim();
    }

    /**
     * Calls the hidden SystemProperties.get(key, default) through reflection, so the result is the
     * ro.serialno property or unknown when it is unset. Any reflection or access failure is
     * swallowed and null is returned instead.
     */
    public static String getSerialDeviceID() {
        String serial = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * Performs the same reflective ro.serialno lookup as getSerialDeviceID, also giving null on
     * any failure.
     */
    public static String getSerialNumber() {
       String serial = null;

        try {
            Class<?> c = Class.forName("android.os.SystemProperties");
            Method get = c.getMethod("get", String.class, String.class);
            serial = (String) get.invoke(c, "ro.serialno", "unknown");
        } catch (Exception ignored) {
        }
        return serial;
    }

    /**
     * Returns an empty string when encryption throws, so callers see that result rather than an
     * exception.
     */
    public static String configAccountInfo(String accountName, String password){
        String encryptedInfo = "";

        try {
            TribleDes tripleDes = new TribleDes();
            encryptedInfo = tripleDes.doEncryption(accountName + Util.NOI + password, Util.KEYQR);

        } catch (Exception e) {
            e.printStackTrace();
        }
        return encryptedInfo;

    }

    public static String[] decodeInfo(String info){
        String dataAfterDecrypt = "";
        String[] accountInfo = null;

            try {
                TribleDes tripleDes = new TribleDes();
                dataAfterDecrypt = tripleDes.decryption(info, Util.KEYQR);

                // split drops trailing empty strings, so an empty password yields a one-element
                // array: name plus NOI plus "" decodes to just {name}.
                accountInfo = dataAfterDecrypt.split(Util.NOI);
                return accountInfo;
            } catch (Exception e) {
                e.printStackTrace();
            }

        // Reached only when decryption or splitting throws, so callers must handle null.
        return  null;

    }


}
