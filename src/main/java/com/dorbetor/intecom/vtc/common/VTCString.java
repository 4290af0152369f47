/*
 * Holds two kinds of static members: final string constants that name the keys the SDK reads and
 * writes, and non-final static strings that act as process-wide state, shared by every class that
 * reads or assigns them. Mutable fields without an initializer start as null, so reading one
 * before it is assigned gives null rather than an empty string.
 */
package com.dorbetor.intecom.vtc.common;

import renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame.BuildConfig;

/**
 * Names (preference, JSON, extra and config keys) and the values the SDK gathers at run time.
 */
public class VTCString {

    // Preference keys; USER_NAME and ACCESS_TOKEN are also query names, ACCOUNT_ID a reply key
    public static final String ACCESS_TOKEN = "access_token";
    /**
     * Renaming a preference key leaves the values saved under the old name unread.
     */
    public static final String USER_NAME = "username";
    public static final String ACCOUNT_ID = "accountId";
    public static final String AUTHEN_TYPE = "authenType";
    public static final String PASSWORD = "password";
    public static final String PASSWORD_ENCRYPT = "passwordEncrypt";
    public static final String FIRST_LOGIN = "firstLogin";
    public static final String LOGIN_VIA_FB = "loginViaFb";

    // Keys of the login reply
    public static final String ACCESSTOKEN = "accessToken";
    /**
     * ACCESSTOKEN ("accessToken") differs from the preference key ACCESS_TOKEN ("access_token"),
     * so the two cannot replace each other.
     */
    public static final String ACCOUNTNAME = "accountName";
    public static final String GAME_VERSION = "gameVersion";

    // Intent extras
    public static final String SECURE_CODE = "secureCode";
    public static final String SECURE_TYPE = "secureType";
    public static final String NOTI_INTENT_KEY_ACCOUNT_NAME = "notiAccountName";
    public static final String NOTI_INTENT_KEY_ACCOUNT_ID = "notiAccountId";
    public static final String NOTI_INTENT_KEY_TIME = "notiTime";
    public static final String NOTI_INTENT_KEY_ID = "notiId";
    public static final String NOTI_INTENT_KEY_CLIENT_ID = "notiClientId";

    // Types of a notification confirm
    public static final String NOTI_RECEIVED = "RECEIVED";
    public static final String NOTI_CLICKED = "CLICKED";

    // Keys of res/raw/sdkconfig (Common.getConfigValue)
    public static final String CONFIG_API_URL = "API_URL";
    /**
     * Each value must match a key in res/raw/sdkconfig exactly. Common.getConfigValue returns null
     * for a missing key, and for a missing API_URL VtcConnection would then put "null" in front of
     * relative paths.
     */
    public static final String CONFIG_CLIENT_ID = "CLIENT_ID";
    public static final String CONFIG_CLIENT_SECRET_KEY = "CLIENT_SECRET_KEY";
    public static final String CONFIG_NOTIFICATION = "NOTIFICATION";
    public static final String CONFIG_DIRECT_DOWNLOAD = "DIRECT_DOWNLOAD";
    public static final String CONFIG_UTM = "UTM";
    public static final String CONFIG_GCM_ID = "GCM_ID";
    public static final String CONFIG_GG_CLIENT_ID = "GG_CLIENT_ID";
    public static final String CONFIG_GG_CLIENT_SECRET = "GG_CLIENT_SECRET";
    public static final String CONFIG_FB_APP_ID = "FB_APP_ID";
    public static final String CONFIG_FB_CLIENT_TOKEN = "FB_CLIENT_TOKEN";
    public static final String CONFIG_ONESIGNAL_APP_ID = "ONESIGNAL_APP_ID";
    public static final String CONFIG_APPSFLYER_DEV_KEY = "APPSFLYER_DEV_KEY";

    // Values gathered at run time
    public static String CLIENT_ID, CLIENT_SECRET, GOOGLE_CLIENT_ID, GOOGLE_CLIENT_SECRET;
    /**
     * These values are assigned while the program runs; nothing in this class fills them.
     */
    public static String FACEBOOK_APP_ID, FACEBOOK_CLIENT_TOKEN, GCM_ID, DEV_KEY;
    public static String GA_ID, GA_CLIENT_ID, AdsID, DEVICE_IP;
    /**
     * DEVICE_TOKEN and the UTM fields start as "" rather than null, so joining them into a string
     * before they are set adds nothing instead of the text "null".
     */
    public static String DEVICE_TOKEN = "";
    public static String DEVICE_TYPE = "4";
    public static String DEVICE_OPERATING_SYSTEM = "Android";
    public static String DEVICE_MANUFACTURE, DEVICE_MODEL_NAME, DEVICE_OPERATING_SYSTEM_VERSION;
    public static String SCREEN_RESOLUTION;
    /**
     * Read once when the class is initialised, from the app's build configuration.
     */
    public static String VERSION_NAME = BuildConfig.VERSION_NAME;
    public static String SDK_VERSION = "2.0.24";
    public static String UTM = "";
    public static String UTM_DIRECT = "";
    public static String PACKAGE_NAME, SERVER_GAME, EXTENTIONDATA;
    public static String SNT, VER, IS_ROOT;
    /**
     * Of these four, only DEX starts as ""; LIBARM, LIBX86 and DLL start as null.
     */
    public static String DEX = "", LIBARM, LIBX86, DLL;
}
