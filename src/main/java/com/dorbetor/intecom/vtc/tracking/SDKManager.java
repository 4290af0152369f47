/*
 * Bootstraps a game SDK inside the app's Application class and exposes static entry points for
 * login, payment, sharing, language and event tracking. onCreate starts OneSignal, records device
 * fields and reads the advertising id on a background thread; the host activity must then call
 * initStartSDK, which reads config values, builds the Google sign-in client, sets up Facebook and
 * AppsFlyer, registers a device-token receiver and asks the server for the GA tracking id. When
 * the device-token broadcast arrives, a chain runs: initConfigFB, then either the Facebook
 * deferred-link fetch and initCheckURL or the cached install URL, then initCheckInstalled, the
 * server's first-install reply and finally initAnalytics. initAnalytics sends the open, first-open
 * and install events and wraps the crash handler. Shared state lives in static fields here and in
 * VTCString and Util, and every server reply comes back through this class's RequestListener
 * methods.
 */
package com.dorbetor.intecom.vtc.tracking;

import android.app.Activity;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.net.Uri;
import android.provider.Settings;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import androidx.multidex.MultiDex;
import androidx.multidex.MultiDexApplication;

import com.appsflyer.AppsFlyerConversionListener;
import com.appsflyer.AppsFlyerLib;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.facebook.applinks.AppLinkData;
import com.facebook.login.LoginManager;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhoto;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;
import com.google.ads.conversiontracking.AdWordsConversionReporter;
import com.google.android.gms.analytics.ExceptionReporter;
import com.google.android.gms.analytics.GoogleAnalytics;
import com.google.android.gms.analytics.HitBuilders;
import com.google.android.gms.analytics.StandardExceptionParser;
import com.google.android.gms.analytics.Tracker;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.ResultCallback;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.plus.Plus;
import com.onesignal.OneSignal;
import com.dorbetor.intecom.vtc.VTCModel.Conversion;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.cuscontent.Function;
import com.dorbetor.intecom.vtc.cuscontent.Root;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.nofication.NotiVtc;
import com.dorbetor.intecom.vtc.payment.Payment;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.util.Language;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.io.UnsupportedEncodingException;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;
import java.net.SocketException;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.HashMap;
import java.util.Locale;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Also acts as the RequestListener for every VtcConnection built here, because onCreate stores
 * this instance in requestListener; replies for the install check, the GA id and activity posts
 * all land in onPostExecuteSuccess or onPostExecuteError below.
 */
public class SDKManager extends MultiDexApplication implements RequestListener {

    /**
     * Values for setEnviroment, which stores the raw int in Util.LIB_STATUS without checking its
     * range.
     */
    public static final int ENVIRONMENT_SANDBOX = 0;
    public static final int ALLOW_CHANGE_ACCOUNT = 0;          //Cho phep doi tai khoan
    public static final int ENVIRONMENT_PRODUCT = 1;
    /**
     * Language codes for setDefaultLanguage, matched ignoring case; any other string falls back to
     * the same choice as VI.
     */
    public static final String ENG = "eng";
    public static final String VI = "vi";
    /**
     * Listener run by Signout after the local logout steps; Signout calls it without a null check,
     * so set it through setOnSignOutCallBack before signing out.
     */
    public static onSignOutCallBack onSignOutCallBack;
    /**
     * Filled from the "conversion" object in the GA-id reply; its fields stay at their defaults
     * until that reply parses.
     */
    public static Conversion conversion = new Conversion();

    /**
     * Starts true and turns false only when the first-install check answers "0"; initAnalytics
     * then sends the GA install event and sets it back to true, so each such answer yields one
     * install event.
     */
    private static boolean isInstalled = true;
    /**
     * Guards against a second first-install request while one is pending: initCheckInstalled
     * clears it when it sends, and either reply sets it back to true.
     */
    private static boolean flagCheckInstall = true;
    /**
     * Shared connection, made once by initStartSDK or lazily by hitActivity; getGAInfo,
     * initCheckInstalled and initHitActionServer with a null connection dereference it directly,
     * so initStartSDK must run first.
     */
    private static VtcConnection vtcConnection;
    /**
     * Set to the Application instance in onCreate and handed to every connection made here.
     */
    private static RequestListener requestListener;
    /**
     * Scratch category and action for the login and register GA events; each call overwrites them
     * before building its hit.
     */
    private static String saction = "";
    private static String scategory = "";

    private static String slabel = "";

    public static UserModel userModel = new UserModel();
    public static DidPurchaseSuccessfully didPurchaseSuccessfully;

    private Context mContextNon;

    /**
     * Single GA tracker reused by getDefaultTracker; it is rebuilt only while it has no "&tid" and
     * a GA id is supplied.
     */
    private static Tracker mTracker;
    /**
     * Set on each initStartSDK call that finds a GCM id, and registered on the application context
     * each time.
     */
    private static BroadcastReceiver mReceiverDeviceToken;
    /**
     * Last handler installed by AnalyticsUncaughtExceptionsEvent, compared with the current
     * default so that later passes do not wrap it again.
     */
    private static ExceptionReporter mCrashHandler;

    /**
     * Source-retained marker annotation; it declares no elements, so the compiler keeps no
     * allowed-value list for setDefaultLanguage.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface DefaultLanguage {
    }

    /**
     * Stores the value as given; use ENVIRONMENT_SANDBOX (0) or ENVIRONMENT_PRODUCT (1).
     */
    public static void setEnviroment(int environment) {
        Util.LIB_STATUS = environment;
    }

    /**
     * Stores the value in Util.LIB_ALLOW_CHANGE_ACCOUNT as given, with no range check.
     */
    public static void setAllowChangeAccount(int allowChangeAccount) {
        Util.LIB_ALLOW_CHANGE_ACCOUNT = allowChangeAccount;
    }

    /**
     * Only delegates to the superclass; it adds no behavior.
     */
    @Override
    public Context getApplicationContext() {
        return super.getApplicationContext();
    }

    /**
     * Returns the activity last passed to initStartSDK, or null if initStartSDK has not run yet.
     */
    public static Activity getmContext() {
        return mActivity;
    }

    /**
     * Accessors for the scratch category, action and label that the auth event methods use to
     * build their GA hits.
     */
    private static String getScategory() {
        return scategory;
    }

    private static String getSaction() {
        return saction;
    }

    private static String getSlabel() {
        return slabel;
    }

    private static void setScategory(String _scategory) {
        scategory = _scategory;
    }

    private static void setSaction(String _saction) {
        saction = _saction;
    }

    private static void setSlabel(String _slabel) {
        slabel = _slabel;
    }

    /**
     * Activity from the latest initStartSDK call; config reads, UI, the Google client and the
     * first connection are all built on it.
     */
    private static Activity mActivity;
    /**
     * Application context set in onCreate; preferences, the token receiver and the tracker use it
     * so that they outlive any one activity.
     */
    private static Context mContext;
    /**
     * Built and connected in initStartSDK; Signout reads it to decide whether a Google sign-out is
     * needed.
     */
    private static GoogleApiClient mGoogleApiClient;
    /**
     * Created by initContentChecks and read by initContent, so initContentChecks has to run first.
     */
    private static Root root;
    private static Function func;
    private static int PERMISSION_READ_STATE = 500;

    /**
     * The Application is created before any activity, so the static context and listener are ready
     * when the host activity calls initStartSDK.
     */
    @Override
    public void onCreate() {
        MultiDex.install(this);
        super.onCreate();
        // Starts OneSignal with the application context; the OneSignal app id is applied later, in
        // initStartSDK, once config can be read from an activity.
        OneSignal.initWithContext(this);
        mContext = this;
        // Every VtcConnection made later gets this listener, so server replies reach this
        // Application instance.
        requestListener = this;
        mContextNon = this;
        // Runs before any activity exists, so the device fields below are filled when the first
        // payload is built.
        initAdsIdAndDeviceInfo(this);
    }

    private void initAdsIdAndDeviceInfo(final Context mContext) {
        // The advertising id is fetched off the calling thread, while the device fields after it
        // are filled at once; until the thread finishes, VTCString.AdsID and the "AdsID"
        // preference hold whatever they held before, and payloads built meanwhile carry that
        // earlier value.
        new Thread(new Runnable() {
            @Override
            public void run() {
                VTCString.AdsID = Device.getAdID(mContext);
                Common.showLog("ADsID-----" + VTCString.AdsID);
                Common.getPreferenceUtil(mContext).setValueString("AdsID", VTCString.AdsID);
            }
        }).start();
        initDeviceInformation(mContext);
    }

    /**
     * Starts RegistrationService; the receiver that initStartSDK registers for the
     * "intecom.vtc.sdk.devicetoken" action is what continues the startup chain after this.
     */
    private static void initDeviceToken(Context mContext) {
        Intent i = new Intent(mContext, RegistrationService.class);
        mContext.startService(i);
    }

    /**
     * Starts the Services service from the given activity; initStartSDK calls it on each run.
     */
    private static void initTrackingDevice(Activity mActivity) {
        Intent i = new Intent(mActivity, Services.class);
        mActivity.startService(i);
    }

    /**
     * Game server and extra data are later read from VTCString; String.valueOf turns a null info
     * into the text "null".
     */
    public static void updateGameInfo(String server, String info) {
        VTCString.SERVER_GAME = server;
        VTCString.EXTENTIONDATA = String.valueOf(info);
    }

    //region Signout interface
    public static void Signout() {
        // Does nothing unless initStartSDK has set an activity that is still running; otherwise it
        // clears the cached token, auth type and account id, then logs out of Facebook and Google
        // before notifying the callback.
        if (mActivity != null && !mActivity.isFinishing()) {
            //Reset cache
            Common.getPreferenceUtil(mActivity).removeValueString(VTCString.ACCESS_TOKEN);
            Common.getPreferenceUtil(mActivity).removeValueString(VTCString.AUTHEN_TYPE);
            Common.getPreferenceUtil(mActivity).removeValueString(VTCString.ACCOUNT_ID);

            //Logout facebook
            FacebookSdk.sdkInitialize(mActivity.getApplicationContext());
            // Facebook logout runs after sdkInitialize because LoginManager needs an initialized
            // SDK.
            LoginManager.getInstance().logOut();

            //Logout google
            if (mGoogleApiClient.isConnected()) {
                // Sign-out is only requested on a connected client; the result arrives later and
                // signOutGG only logs it, so the callback below can run before Google finishes.
                signOutGG(mGoogleApiClient);
            }
            // Runs on every successful pass, right after the logout steps have been started.
            getOnSignOutCallBack().onSignout();
        }
    }

    /**
     * Sends the Google sign-out request asynchronously; its status is only logged.
     */
    private static void signOutGG(GoogleApiClient mGoogleApiClient) {
        Auth.GoogleSignInApi.signOut(mGoogleApiClient).setResultCallback(
                new ResultCallback<Status>() {

                    @Override
                    public void onResult(Status status) {
                        Common.showLog("GooglesignOut:");
                    }
                });
    }

    public static onSignOutCallBack getOnSignOutCallBack() {
        return onSignOutCallBack;
    }

    /**
     * Replaces any earlier listener; only one sign-out listener is held at a time.
     */
    public static void setOnSignOutCallBack(onSignOutCallBack onSignOutCallBack) {
        SDKManager.onSignOutCallBack = onSignOutCallBack;
    }

    /**
     * Callback the host app supplies to learn that Signout has finished its local steps.
     */
    public interface onSignOutCallBack {
        void onSignout();
    }

    public static DidPurchaseSuccessfully getDidPurchaseSuccessfully() {
        return didPurchaseSuccessfully;
    }


    /**
     * Stores the purchase listener in a public static field; a later call replaces any earlier
     * one.
     */
    public static void setDidPurchaseSuccessfully(DidPurchaseSuccessfully onPur) {
        SDKManager.didPurchaseSuccessfully = onPur;
    }

    /**
     * Callback type for a finished purchase, held by setDidPurchaseSuccessfully.
     */
    public interface DidPurchaseSuccessfully {
        void onDidPurchaseSuccessfully();
    }

    //endregion


    // region LOAD THONG TIN DEVICE
    private static void initDeviceInformation(Context mContext) {
        // Copies static Device fields into VTCString so that later payloads can read them.
        VTCString.DEVICE_MANUFACTURE = Device.Manufacturer;
        VTCString.DEVICE_MODEL_NAME = Device.Model;
        VTCString.DEVICE_OPERATING_SYSTEM_VERSION = Device.AndroidVersion;
        // If the local IP lookup throws SocketException, the error is printed and
        // VTCString.DEVICE_IP keeps its previous value.
        try {
            VTCString.DEVICE_IP = Device
                    .getLocalIpAddress(mContext);
        } catch (SocketException e) {
            e.printStackTrace();
        }
    }
    // endregion

    //region KHOI TAO CO LANGUAGE
    public static void initLanguageConfig(Activity activity) {
        // Forces the activity's resources to English in place, whatever was chosen earlier;
        // setDefaultLanguage is a separate path through LanguageUtil.
        Resources res = activity.getResources();
        DisplayMetrics dm = res.getDisplayMetrics();
        Configuration conf = res.getConfiguration();
        // Changes the shared Configuration object that the resources return, then pushes it back
        // with the current metrics.
        conf.locale = Locale.ENGLISH;
        res.updateConfiguration(conf, dm);
    }
    //endregion

    public static void initStartSDK(final Activity activity) {
        // Requires onCreate to have run, since mContext and requestListener are used below. Order
        // matters: the connection exists before getGAInfo, and initContentChecks runs before
        // initContent. A repeated call rebuilds the Google client and, when a GCM id is set,
        // registers another receiver, but it keeps the first connection.
        mActivity = activity;
        String onesignal_app_id = Common.getConfigValue(mActivity, VTCString.CONFIG_ONESIGNAL_APP_ID);
        // The OneSignal app id is only set when config provides one; otherwise OneSignal keeps the
        // state set up in onCreate.
        if (onesignal_app_id != null) {
            OneSignal.setAppId(onesignal_app_id);
        }
        //region tracking device
        initTrackingDevice(mActivity);
        //endregion
        if (vtcConnection == null)
            vtcConnection = new VtcConnection(mActivity, requestListener);
        // No notification config value means "all", as in NotiVtc.notiHandle: its in-app dialog
        // needs the overlay permission.
        if (Common.getConfigValue(mActivity, VTCString.CONFIG_NOTIFICATION) == null
                || Common.getConfigValue(mActivity, VTCString.CONFIG_NOTIFICATION).equals("all")) {
            // Runs the permission check that NotiVtc's in-app dialog relies on.
            Common.checkPerms(mActivity);
        }
        // UTM is reset to "" on each start, so the campaign comes only from the cached install URL
        // or the Facebook deferred link.
        VTCString.PACKAGE_NAME = mActivity.getPackageName();
        VTCString.UTM = "";
        String download_type = Common.getConfigValue(mActivity, VTCString.CONFIG_DIRECT_DOWNLOAD);
        if (download_type != null) {
            // Only the value "yes" switches on direct-download mode. It also fixes the SDK version
            // string and the secure payment type, and caches the configured UTM as the install
            // URL. Caching that URL makes initConfigFB skip the Facebook deferred-link lookup.
            if (download_type.equals("yes")) {
                Util.DOWNLOAD_TYPE = 1;
                VTCString.SDK_VERSION = "2.0.24";
                Util.PAYMENT_TYPE_SECURE = 1;
                if (Common.getConfigValue(mActivity, VTCString.CONFIG_UTM) != null) {
                    VTCString.UTM_DIRECT = Common.getConfigValue(mActivity, VTCString.CONFIG_UTM);
                }
                Common.showLog("UTM_DIRECT: " + VTCString.UTM_DIRECT);
                Common.getPreferenceUtil(mContext).setValueString("url_install", VTCString.UTM_DIRECT);
            }
        }


        // Either value may be null when config lacks it; getGAInfo puts CLIENT_ID into its URL as
        // is, so a null becomes the text "null".
        VTCString.CLIENT_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_ID);
        VTCString.CLIENT_SECRET = Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_SECRET_KEY);
        Common.showLog("CLIENT_ID: " + VTCString.CLIENT_ID);

        // Cached so that pushContent and the event payloads can read the client id from
        // preferences without this class.
        Common.getPreferenceUtil(mContext).setValueString("CLIENT_ID", Common.getConfigValue(mActivity, VTCString.CONFIG_CLIENT_ID));
        NotiVtc.startInit(mActivity);

        //Khoi tao do phan giai SCREEN_RESOLUTION
        VTCString.SCREEN_RESOLUTION = Common.initGetScreenResolution(mActivity);

        // The screen resolution is read once here and then copied into every activity payload.
        Common.showLog("SCREEN_RESOLUTION: " + VTCString.SCREEN_RESOLUTION);
        // Google sign-in asks for the email scope; Signout later uses the client built here.
        GoogleSignInOptions googleSignInOptions = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail().build();
        mGoogleApiClient = new GoogleApiClient.Builder(mActivity).addApi(Auth.GOOGLE_SIGN_IN_API, googleSignInOptions)
                .addApi(Plus.API).build();
        // Optional sign-in mode lets the connection proceed without forcing a sign-in, so
        // isConnected in Signout depends on how that connection attempt ends.
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
        // Inital info
        initContentChecks();
        // Fills SNT, VER and IS_ROOT; pushContent reads them, so they must be set before any
        // content push.
        initContent();

        // Without a GCM id, Facebook setup, the device-token request and the receiver are all
        // skipped, and because initConfigFB runs only from that receiver, the install check and
        // initAnalytics never start.
        if (Common.getConfigValue(mActivity, VTCString.CONFIG_GCM_ID) == null || Common.getConfigValue(mActivity, VTCString.CONFIG_GCM_ID).equals("")) {
            Log.d("initStartSDK:", "Error: AppConfig is null.");
        } else {
            VTCString.GOOGLE_CLIENT_SECRET = Common.getConfigValue(mActivity, VTCString.CONFIG_GG_CLIENT_SECRET);
            VTCString.FACEBOOK_APP_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_FB_APP_ID);
            VTCString.FACEBOOK_CLIENT_TOKEN = Common.getConfigValue(mActivity, VTCString.CONFIG_FB_CLIENT_TOKEN);
            VTCString.GOOGLE_CLIENT_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_GG_CLIENT_ID);
            VTCString.GCM_ID = Common.getConfigValue(mActivity, VTCString.CONFIG_GCM_ID);

            //Init Facebook SDK
            FacebookSdk.setApplicationId(VTCString.FACEBOOK_APP_ID);
            // The app id and client token are set before sdkInitialize so that the SDK starts with
            // these values.
            FacebookSdk.setClientToken(VTCString.FACEBOOK_CLIENT_TOKEN);
            // Facebook is initialized here with the activity, before anything else in the SDK uses
            // it.
            FacebookSdk.sdkInitialize(mActivity);

            //Init Device Token
            initDeviceToken(mContext);

            //Init Broadcast
            IntentFilter intentFilter = new IntentFilter("intecom.vtc.sdk.devicetoken");
            // Each device-token broadcast restarts the attribution chain through initConfigFB;
            // flagCheckInstall and the INSTALLED_FLAG preference keep that from sending duplicate
            // install checks.
            mReceiverDeviceToken = new BroadcastReceiver() {
                @Override
                public void onReceive(Context context, Intent intent) {
                    Common.showLog("==============Callback Device Token==================");
                    // Starts the install-URL and install-check chain; with a cached url_install it
                    // goes straight to initCheckInstalled.
                    initConfigFB();
                    //region Confirm received
                    if (mActivity != null) {
                        // A launch intent with an account-name extra marks a start from a
                        // notification; its account, time, notice and client ids are sent back as
                        // a "clicked" confirmation.
                        if (mActivity.getIntent().getStringExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME) != null) {
                            String accountName = mActivity.getIntent().getStringExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME);
                            String accountId = mActivity.getIntent().getStringExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_ID);
                            String time = mActivity.getIntent().getStringExtra(VTCString.NOTI_INTENT_KEY_TIME);
                            String noticeId = mActivity.getIntent().getStringExtra(VTCString.NOTI_INTENT_KEY_ID);
                            String clientId = mActivity.getIntent().getStringExtra(VTCString.NOTI_INTENT_KEY_CLIENT_ID);
                            NotiVtc.initConfirmReceived(mActivity, VTCString.NOTI_CLICKED, clientId, accountId, accountName, time, noticeId);
                        }
                    }
                    //endregion
                }
            };
            // Registered on the application context rather than the activity, so broadcasts still
            // arrive after the activity changes.
            mContext.registerReceiver(mReceiverDeviceToken, intentFilter);
        }
        //region Khoi tao AppsFlyer
        if (Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY) != null && !Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY).equals("")) {
            Common.showLog("DEV KEY: " + Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY));
            // The dev key is cached in VTCString before initAppsFlyer because initAppsFlyer reads
            // it from there instead of taking a parameter.
            VTCString.DEV_KEY = Common.getConfigValue(mActivity, VTCString.CONFIG_APPSFLYER_DEV_KEY);
            initAppsFlyer(mActivity);
        } else {
            Common.showLog("DEV KEY is null or empty");
        }

        //endregion
        if (VTCString.FACEBOOK_APP_ID == null || VTCString.FACEBOOK_APP_ID.isEmpty()) {
            // These checks only log; startup carries on with an empty Facebook id or token.
            Log.d("initStartSDK: ", "Error: FacebookAppID is null.");
        }
        if (VTCString.FACEBOOK_CLIENT_TOKEN == null || VTCString.FACEBOOK_CLIENT_TOKEN.isEmpty()) {
            Log.d("initStartSDK: ", "Error: FacebookClientToken is null.");
        }
        // Asks the server for the GA tracking id; the reply sets VTCString.GA_ID and the
        // login-button flags in onPostExecuteSuccess, so trackers made before it arrive have no GA
        // id.
        getGAInfo();
    }

    /**
     * Both helpers are rebuilt on each start, tied to the current activity.
     */
    private static void initContentChecks() {
        func = new Function(mActivity);
        root = new Root();
    }

    //region AppsFlyer
    private static void initAppsFlyer(Activity activity) {
        // An empty Android id turns off AppsFlyer's own Android-id collection, while a non-empty
        // one is handed to it directly.
        String android_id = Settings.Secure.getString(activity.getContentResolver(),
                Settings.Secure.ANDROID_ID);
        Common.showLog("Android ID: " + android_id);
        if (!android_id.equals("")) {
            AppsFlyerLib.getInstance().setAndroidIdData(android_id);
        } else {
            AppsFlyerLib.getInstance().setCollectAndroidID(false);
        }
        // Get conversion data listener
        AppsFlyerConversionListener conversionDataListener =
                new AppsFlyerConversionListener() {
                    // All four listener methods only log attribution data or errors; nothing here
                    // is stored or passed on.
                    @Override
                    public void onConversionDataSuccess(Map<String, Object> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onConversionDataFail(String errorMessage) {
                        Log.d("LOG_TAG", "error getting conversion data: " + errorMessage);
                    }

                    @Override
                    public void onAppOpenAttribution(Map<String, String> conversionData) {
                        for (String attrName : conversionData.keySet()) {
                            Log.d("LOG_TAG", "attribute: " + attrName + " = " + conversionData.get(attrName));
                        }
                    }

                    @Override
                    public void onAttributionFailure(String errorMessage) {
                        Log.d("LOG_TAG", "error onAttributionFailure : " + errorMessage);
                    }
                };
        // init must come before start; debug logging is turned on after the SDK has started.
        AppsFlyerLib.getInstance().init(VTCString.DEV_KEY, conversionDataListener,
                activity.getApplicationContext());
        AppsFlyerLib.getInstance().start(activity.getApplicationContext());
        AppsFlyerLib.getInstance().setDebugLog(true);
    }

    /**
     * Sends an AppsFlyer event unchanged; the map may hold any values the caller supplies.
     */
    public static void hitActivityAppsFlyer(final Context mContext, final String keyEvent, final Map<String, Object> eventValues) {
        AppsFlyerLib.getInstance().logEvent(mContext, keyEvent, eventValues);
    }

    /**
     * Sends the tutorial-completion event with a value of 1 under the same key as its name.
     */
    public static void CompleteTutorial(final Context mContext) {
        //completed the tutorial
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_tutorial_completion", 1);
        hitActivityAppsFlyer(mContext, "af_tutorial_completion", eventValues);
    }

    /**
     * Sends the level-achieved event with a value of 1 under the same key as its name.
     */
    public static void LevelAchieved(final Context mContext) {
        //gained a level
        Map<String, Object> eventValues = new HashMap<>();
        eventValues.put("af_level_achieved", 1);
        hitActivityAppsFlyer(mContext, "af_level_achieved", eventValues);
    }
    //endregion

    //region config facebook
    private static void initConfigFB() {
        // Activating app events needs the application, which works because mContext is this
        // Application. An empty cached url_install means no install URL is known yet, so the
        // Facebook deferred link is fetched; otherwise the cached value, such as UTM_DIRECT stored
        // in direct-download mode, becomes UTM and the install check starts at once.
        FacebookSdk.sdkInitialize(getmContext());
        AppEventsLogger.activateApp((Application) mContext, VTCString.FACEBOOK_APP_ID);
        if (Common.getPreferenceUtil(mContext).getValueString("url_install").isEmpty()) {
            Common.showLog("initStartSDK: FACEBOOK_APP_ID" + VTCString.FACEBOOK_APP_ID);
            fetchFacebookInstallUrl(mContext);
        } else {
            Common.showLog("PreferenceUtil.URL_INSTALL is not Empty");
            VTCString.UTM = Common.getPreferenceUtil(mContext).getValueString("url_install");
            initCheckInstalled();
        }
    }
    //endregion

    //region Push Content
    public static void pushContent(String accountName, int isLogin){
        // Sends device, integrity and account data to the same endpoint for both modes; isLogin 1
        // picks the login action type and any other value picks the plain one. With no connection
        // yet, it builds the payload and sends nothing.
        try {
            JSONObject action_json = new JSONObject();
            action_json.put("clientId", Common.getPreferenceUtil(mContext).getValueString("CLIENT_ID"));
            action_json.put("deviceToken", Common.getPreferenceUtil(mContext).getValueString("DeviceToken"));
            action_json.put("manufacture", Device.Manufacturer);
            action_json.put("modelName", Device.Model);
            action_json.put("adsId", Common.getPreferenceUtil(mContext).getValueString("AdsID"));
            action_json.put("operatingSystemVersion", Device.AndroidVersion);
            action_json.put("bundle_id", VTCString.PACKAGE_NAME);
            action_json.put("direct", Util.DOWNLOAD_TYPE);
            action_json.put("root", VTCString.IS_ROOT);
            action_json.put("signature", VTCString.SNT);
            action_json.put("version", VTCString.VER);
            action_json.put("dex", VTCString.DEX);
            action_json.put("arm", VTCString.LIBARM);
            action_json.put("x86", VTCString.LIBX86);
            action_json.put("dll", VTCString.DLL);
            action_json.put("accountName", accountName);
            Common.showLog("initPushContent:---" + action_json);
            //HIT CONTENT
            if (vtcConnection != null) {
                if (isLogin == 1)
                    vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_PUSH_CONTENT_LOGIN, action_json, "/sdk/loginfogame/createloginforgame", true, false);
                else
                    vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_PUSH_CONTENT, action_json, "/sdk/loginfogame/createloginforgame", true, false);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region Facebook receiver
    private static void fetchFacebookInstallUrl(Context mContext) {
        // Every path ends in initCheckURL: a link with a target URI sets UTM first, a null link or
        // one without a URI leaves UTM as it was, and a synchronous exception still continues the
        // chain.
        Common.showLog("FacebookUrlReceiver");
        try {
            AppLinkData.fetchDeferredAppLinkData(mContext.getApplicationContext(),
                    VTCString.FACEBOOK_APP_ID,
                    new AppLinkData.CompletionHandler() {
                        @Override
                        public void onDeferredAppLinkDataFetched(
                                AppLinkData appLinkData) {
                            if (appLinkData != null) {
                                Uri targetUri = appLinkData.getTargetUri();
                                if (targetUri != null) {
                                    String url = targetUri.toString();
                                    Common.showLog("FacebookUrlReceiver: " + url);
                                    VTCString.UTM = url;
                                }
                                initCheckURL();
                            } else {
                                initCheckURL();
                            }
                        }
                    });
        } catch (Exception ex) {
            initCheckURL();
            ex.printStackTrace();
        }
    }
    //endregion

    //region Get GA Information
    private static void getGAInfo(){
        // The request is a GET to the tracking-id path with CLIENT_ID appended; the reply is
        // handled under TYPE_ACTION_GET_GA_ID.
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_GA_ID, null, "/sdk/manage/trackingid/"+VTCString.CLIENT_ID, false,false);
        Common.showLog("getGAInfo");
    }
    //endregion

    //region CHECK URL INSTALLED FLAG
    private static void initCheckURL() {
        // Encodes UTM only if decoding leaves it unchanged, so it is encoded once. For example,
        // "a=b&c=d" decodes to itself and becomes "a%3Db%26c%3Dd"; "a%3Db" decodes to "a=b" and is
        // kept; "x+y" decodes to "x y" and is kept; a bad escape such as "%zz" throws
        // IllegalArgumentException and is kept. An empty UTM stays empty. The result is cached as
        // url_install, which sends later starts down initConfigFB's cached branch.
        Common.showLog("initCheckURL");
        try {
            //Decode
            String decodedUtm = URLDecoder.decode(VTCString.UTM, "UTF-8");
            //if not encoded yet, encode UTF-8
            if (VTCString.UTM.equals(decodedUtm)) {
                VTCString.UTM = URLEncoder
                        .encode(VTCString.UTM, "UTF-8");
            }
        } catch (UnsupportedEncodingException | IllegalArgumentException e) {
            e.printStackTrace();
        }

        //Cache
        Common.getPreferenceUtil(mContext).setValueString("url_install", VTCString.UTM);
        // Caching comes first, so the payloads built during the install check and analytics read
        // the final url_install.
        initCheckInstalled();
    }
    //endregion

    //region Init Content
    public static void initContent() {
        // If any step throws, the fields after it keep their earlier values; for example, a
        // failing getSnt leaves VER and IS_ROOT unset.
        try {
            VTCString.SNT = func.getSnt(mActivity.getPackageName(), true);
            VTCString.VER = func.getVersionName(mActivity.getPackageName());
            func.getFile();
            VTCString.IS_ROOT = root.isDeviceRooted() ? "Yes" : "No";
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region CHECK INSTALLED
    private static void initCheckInstalled() {
        //Check first ins
        if (Common.getPreferenceUtil(mContext).getValueString("INSTALLED_FLAG").equals("")) {
            // An empty INSTALLED_FLAG means the server has never confirmed this install. While a
            // request is pending, later calls return without doing anything, and the reply handler
            // then runs initAnalytics. Once the flag is cached, analytics starts at once with no
            // request.
            if (flagCheckInstall) {
                flagCheckInstall = false;
                Common.showLog("initCheckInstalled");
                Map<String, String> map = new HashMap<String, String>();
                map.put("ads_id", VTCString.AdsID);
                map.put("client_id", VTCString.CLIENT_ID);
                map.put("bundle_id", VTCString.PACKAGE_NAME);
                map.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
                // Sends the ads id, client id, bundle id and download type as UTF-8 encoded query
                // data; the reply returns through TYPE_ACTION_GET_IS_INSTALLED.
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_IS_INSTALLED, "/sdk/app/firstinstall" + VtcHttpConnection
                        .urlEncodeUTF8(map),false,"");
            }
        } else {
            Common.showLog("CACHE_INSTALLED_FLAG: " + Common.getPreferenceUtil(mContext).getValueString("INSTALLED_FLAG"));
            initAnalytics();
        }
    }
    //endregion

    private static void initAnalytics() {
        // The GA client id comes from the tracker's "&cid" field and is cached for the
        // trackingModel of later server payloads.
        VTCString.GA_CLIENT_ID = getDefaultTracker(mContext, VTCString.GA_ID).get("&cid");
        Common.getPreferenceUtil(mContext).setValueString("GA_CLIENT_ID", VTCString.GA_CLIENT_ID);

        // A new instance is made only to reach the instance method isFirstOpen, which uses just
        // its argument and static state.
        new SDKManager().isFirstOpen(mContext);
        //Ghi log khi install
        if (!isInstalled) {
            AnalyticsInstallAppEvent(mContext, VTCString.UTM);
            isInstalled = true;
        }

        // Sent on every pass through initAnalytics, after any first-open and install events.
        AnalyticsStartAppEvent(mActivity, VTCString.UTM);
        // Wraps the current default handler, unless an earlier pass did so already.
        AnalyticsUncaughtExceptionsEvent();

    }

    //region GOOGLE ANALYTICS
    public static synchronized Tracker getDefaultTracker(Context mContext,
                                                         String gaId) {
        // A tracker made before the GA id arrived is made again once the id is known.
        if (mTracker == null || mTracker.get("&tid") == null && gaId != null) {
            // The new tracker reports exceptions, collects the advertising id and tracks
            // activities on its own.
            GoogleAnalytics analytics = GoogleAnalytics.getInstance(mContext);
            mTracker = analytics.newTracker(gaId);
            mTracker.enableExceptionReporting(true);
            mTracker.enableAdvertisingIdCollection(true);
            mTracker.enableAutoActivityTracking(true);
        }
        return mTracker;
    }
    //endregion

    //region REGION EVENT
    private static void AnalyticsStartAppEvent(Context mContext, String url_install) {
        // Sends the GA open event with campaign data parsed from the install URL, then logs the
        // same open to the server with Util.ACTION_OPEN.
        Common.showLog("Open App");
        getDefaultTracker(mContext, VTCString.GA_ID).send(
                new HitBuilders.EventBuilder().setCampaignParamsFromUrl(
                        url_install).setCategory("inappEvent").setAction("openApp")
                        .build());
        //UPDATE LOG
        initHitActionServer(mContext, "inappEvent", "openApp", null, null, Util.ACTION_OPEN);
    }

    /**
     * Paired GA and server first-open events; isFirstOpen ensures this runs only until the
     * check_first_open preference is set.
     */
    private static void AnalyticsFirstStartAppEvent(Context mContext, String url_install) {
        getDefaultTracker(mContext, VTCString.GA_ID).send(
                new HitBuilders.EventBuilder().setCampaignParamsFromUrl(
                        url_install).setCategory("inappEvent").setAction("firstOpen")
                        .build());
        //UPDATE LOG
        initHitActionServer(mContext, "inappEvent", "firstOpen", null, null, Util.ACTION_FIRST_OPEN);
    }

    /**
     * Only the GA side of the install is sent here; the server install hit goes out in
     * onPostExecuteSuccess when the check answers "0".
     */
    private static void AnalyticsInstallAppEvent(Context mContext, String url_install) {
        getDefaultTracker(mContext, VTCString.GA_ID).send(
                new HitBuilders.EventBuilder().setCampaignParamsFromUrl(
                        url_install).setCategory("inappEvent").setAction("installed")
                        .build());
    }

    /**
     * Same as the five-argument form with an amount of 0.
     */
    public static void hitActivity(TypeActionHitActivity mType, String accountName, int accountId, String typeActivity) {
        hitActivity(mType, accountName, accountId, typeActivity, 0);
    }

    /**
     * Posts an activity record to /sdk/app/activity with account, device, GA and build data.
     * typeActivity is upper-cased, so it must not be null. Without a shared connection, one is
     * made here on mActivity.
     */
    public static void hitActivity(TypeActionHitActivity mType, String accountName, int accountId, String typeActivity, int amount) {
        try {
            JSONObject _objTrackingModel = new JSONObject();
            _objTrackingModel.put("gaTrackingId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "GA_ID"));
            _objTrackingModel.put("gaClientId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "GA_CLIENT_ID"));
            _objTrackingModel.put("hitType", "event");
            JSONObject action_json = new JSONObject();
            action_json.put("activityType", mType.getValuesTypeAction());
            action_json.put("activityTypeExtend", typeActivity.toUpperCase());
            action_json.put("amount", amount);
            action_json.put("accountName", accountName);
            action_json.put("accountId", accountId);
            action_json.put("clientId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "CLIENT_ID"));
            action_json.put("deviceType", 4);
            action_json.put("deviceToken",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "DeviceToken"));
            action_json.put("manufacture", Device.Manufacturer);
            action_json.put("modelName", Device.Model);
            action_json.put("adsId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "AdsID"));
            action_json
                    .put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM
                            + " " + Device.AndroidVersion);
            action_json.put("operatingSystemVersion",
                    Device.AndroidVersion);
            // The utm field comes from the cached url_install preference, not from VTCString.UTM,
            // so it is empty until initCheckURL or direct-download mode has stored it.
            action_json.put("utm",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "url_install"));
            // In org.json, putting a null value removes the key, so the payload has no "agency"
            // field.
            action_json.put("agency", null);
            action_json.put("trackingModel", _objTrackingModel);
            action_json.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            action_json.put("gameVersion", VTCString.VERSION_NAME);
            action_json.put("sdkVersion", VTCString.SDK_VERSION);
            action_json.put("bundleId", VTCString.PACKAGE_NAME);
            action_json.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("hitActivityServer:---" + action_json);
            if (vtcConnection != null)
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", action_json, true,"");
            else {
                vtcConnection = new VtcConnection(mActivity, requestListener);
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity", action_json, true,"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Logs to the server first, passing value as a string, and then sends the GA event, whose
     * campaign data come from the current VTCString.UTM.
     */
    public static void AnalyticsAppEvent(Context mContext, String category, String action, String label, int value, int typeActivity) {
        initHitActionServer(mContext, category, action, label, String.valueOf(value), typeActivity);
        getDefaultTracker(mContext, VTCString.GA_ID).send(
                new HitBuilders.EventBuilder().setCampaignParamsFromUrl(
                        VTCString.UTM).setCategory(category).setAction(action)
                        .setLabel(label).setValue(value).build());
    }

    /**
     * Shorthand for the main builder with the shared connection and an empty extended type.
     */
    private static void initHitActionServer(final Context mContext, String category, String action, String label, String value, int typeActivity) {
        initHitActionServer(null, mContext, category, action, label, value, typeActivity, "");
    }

    /**
     * Sends activityType 0 and carries the caller's string as activityTypeExtend; otherwise it
     * matches the int overload.
     */
    public static void AnalyticsAppEvent(Context mContext, String category, String action, String label, int value, String typeActivity) {
        initHitActionServer(null, mContext, category, action, label, String.valueOf(value), 0, typeActivity);
        getDefaultTracker(mContext, VTCString.GA_ID).send(
                new HitBuilders.EventBuilder().setCampaignParamsFromUrl(
                        VTCString.UTM).setCategory(category).setAction(action)
                        .setLabel(label).setValue(value).build());
    }

    /**
     * Uses mVtcConnection when one is given and the shared connection otherwise. Null label or
     * value drop out of trackingModel, since org.json removes keys put with null; for example, the
     * open event leaves only the GA ids, hitType, category and action.
     */
    private static void initHitActionServer(VtcConnection mVtcConnection, final Context mContext, String category, String action, String label, String value, int typeActivity, String typeActivityString) {
        try {
            JSONObject _objTrackingModel = new JSONObject();
            _objTrackingModel.put("gaTrackingId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "GA_ID"));
            _objTrackingModel.put("gaClientId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "GA_CLIENT_ID"));
            _objTrackingModel.put("hitType", "event");
            _objTrackingModel.put("category", category);
            _objTrackingModel.put("action", action);
            _objTrackingModel.put("label", label);
            _objTrackingModel.put("value", value);
            JSONObject action_json = new JSONObject();
            action_json.put("activityType", typeActivity);
            action_json.put("clientId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "CLIENT_ID"));
            action_json.put("deviceType", 4);
            action_json.put("deviceToken",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "DeviceToken"));
            action_json.put("manufacture", Device.Manufacturer);
            action_json.put("modelName", Device.Model);
            action_json.put("adsId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "AdsID"));
            action_json
                    .put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM
                            + " " + Device.AndroidVersion);
            action_json.put("operatingSystemVersion",
                    Device.AndroidVersion);
            action_json.put("utm",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "url_install"));
            action_json.put("agency", null);
            action_json.put("trackingModel", _objTrackingModel);
            action_json.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            action_json.put("gameVersion", VTCString.VERSION_NAME);
            action_json.put("sdkVersion", VTCString.SDK_VERSION);
            // Callers pass "" or a caller string here; a null would throw before the post.
            action_json.put("activityTypeExtend", typeActivityString.toUpperCase());
            action_json.put("bundleId", VTCString.PACKAGE_NAME);
            action_json.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("initHitActionServer:---" + action_json);
            if (mVtcConnection == null) {
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity",
                        action_json, true,"");
            } else {
                mVtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity",
                        action_json, true,"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * The GA close event is sent first; the server hit then uses the given connection, or the
     * shared one when it is null.
     */
    public static void AnalyticsStopAppEvent(VtcConnection connection, Context mContext, String campaign) {
        getDefaultTracker(mContext, VTCString.GA_ID)
                .send(new HitBuilders.EventBuilder()
                        .setCampaignParamsFromUrl(campaign)
                        .setCategory("inappEvent").setAction("closeApp")
                        .setLabel("closeApp").build());
        //UPDATE LOG
        initHitActionServer(connection, mContext, "inappEvent", "closeApp", null, null, Util.ACTION_CLOSE_APP, "");
    }

    /**
     * Uses the static application context; the account id becomes the GA label, and no server hit
     * is sent.
     */
    public static void AnalyticsLoginEvent(String idAccount, String campaign) {
        setScategory("authen");
        setSaction("Login");
        getDefaultTracker(mContext, VTCString.GA_ID)
                .send(new HitBuilders.EventBuilder()
                        .setCampaignParamsFromUrl(campaign)
                        .setCategory(getScategory())
                        .setAction(getSaction()).setLabel(idAccount)
                        .build());
    }

    /**
     * Same as the login event but with the action "Register" and a caller-supplied context.
     */
    public static void AnalyticsRegisterEvent(Context mContext, String idAccount,
                                              String campaign) {
        setScategory("authen");
        setSaction("Register");
        getDefaultTracker(mContext, VTCString.GA_ID)
                .send(new HitBuilders.EventBuilder()
                        .setCampaignParamsFromUrl(campaign)
                        .setCategory(getScategory())
                        .setAction(getSaction()).setLabel(idAccount)
                        .build());
    }

    /**
     * action is parsed with Long.parseLong as the GA value, so it must be a decimal number;
     * otherwise NumberFormatException is thrown before either hit. The server hit then uses fixed
     * category and action strings, idAccount as the label, action as the value and activity type
     * 6.
     */
    public static void AnalyticsPaymentEvent(Context mContext, String category,
                                             String idAccount, String action, String campaign, String typeActivity) {
        setScategory("payment");
        getDefaultTracker(mContext, VTCString.GA_ID)
                .send(new HitBuilders.EventBuilder()
                        .setCampaignParamsFromUrl(campaign)
                        .setCategory(getScategory()).setAction(category)
                        .setLabel(idAccount).setValue(Long.parseLong(action))
                        .build());
        initHitActionPayment(null, mContext, "topupVcoin", "vtcPay", idAccount, action, 6, typeActivity);
    }

    /**
     * The new ExceptionReporter sends the crash to GA through the current tracker and then hands
     * it on to the handler it wrapped.
     */
    public static void AnalyticsUncaughtExceptionsEvent() {
        // Wrapped once: a later pass finds its own handler still the default.
        if (mCrashHandler != null && Thread.getDefaultUncaughtExceptionHandler() == mCrashHandler)
            return;
        final Context context = mContext;
        Tracker tracker = getDefaultTracker(context, VTCString.GA_ID);
        ExceptionReporter myHandler = new ExceptionReporter(
                tracker, // Currently used Tracker.
                Thread.getDefaultUncaughtExceptionHandler(), // Current default uncaught exception handler.
                mContext); // Context of the application.

        // Report the crash to the server as well, with thread name and stack trace.
        myHandler.setExceptionParser(new StandardExceptionParser(context, null) {
            @Override
            public String getDescription(String threadName, Throwable t) {
                // The description is the thread name in braces followed by the full stack trace;
                // the same text goes to GA and, as the label, to the server's crash hit.
                String threadAndTrace = "{" + threadName + "} "
                        + Log.getStackTraceString(t);
                Common.showLog("Crash Game");
                // Posts through the shared connection from the crashing process; whether it is
                // delivered depends on that connection finishing before the process ends.
                initHitActionServer(context, "inappEvent", "crash", threadAndTrace, null, Util.ACTION_CRASH_APP);
                return threadAndTrace;
            }

        });

        // Make myHandler the new default uncaught exception handler.
        Thread.setDefaultUncaughtExceptionHandler(myHandler);
        // Remembered so that the guard at the top can tell whether its own handler is still the
        // default.
        mCrashHandler = myHandler;
    }

    /**
     * The check_first_open preference is written after the event is sent, so the first-open event
     * fires once per stored preferences, for example again after app data is cleared.
     */
    private void isFirstOpen(final Context mContext) {
        if (Common.getPreferenceUtil(mContext).getValueString("check_first_open").isEmpty()) {
            AnalyticsFirstStartAppEvent(mContext, VTCString.UTM);
            Common.getPreferenceUtil(mContext).setValueString("check_first_open", "isFirstOpen");
            Common.showLog("Applicaton is first open");
        } else {
            Common.showLog("Applicaton is not first open");
        }
    }
    //endregion

    //region Payment log
    private static void initHitActionPayment(VtcConnection mVtcConnection, final Context mContext, String category, String action, String label, String value, int typeActivity, String typeActivityString) {
        // Builds the same activity payload as initHitActionServer, with added empty campaign,
        // medium and source fields and the account name and id from preferences, and posts to
        // /sdk/app/activity.
        try {
            JSONObject _objTrackingModel = new JSONObject();
            _objTrackingModel.put("gaTrackingId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "GA_ID"));
            _objTrackingModel.put("gaClientId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "GA_CLIENT_ID"));
            _objTrackingModel.put("hitType", "event");
            _objTrackingModel.put("category", category);
            _objTrackingModel.put("action", action);
            _objTrackingModel.put("label", label);
            _objTrackingModel.put("value", value);
            JSONObject action_json = new JSONObject();
            action_json.put("activityType", typeActivity);
            action_json.put("clientId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "CLIENT_ID"));
            action_json.put("deviceType", 4);
            action_json.put("deviceToken",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "DeviceToken"));
            action_json.put("manufacture", Device.Manufacturer);
            action_json.put("modelName", Device.Model);
            action_json.put("adsId",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "AdsID"));
            action_json
                    .put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM
                            + " " + Device.AndroidVersion);
            action_json.put("operatingSystemVersion",
                    Device.AndroidVersion);
            action_json.put("utm",
                    Common.getPreferenceUtil(mContext).getValueString(
                            "url_install"));
            action_json.put("campaign", "");
            action_json.put("medium", "");
            action_json.put("source", "");
            action_json.put("agency", null);
            action_json.put("trackingModel", _objTrackingModel);
            // The account comes from cached preferences, not from the caller, so it reflects the
            // last stored login.
            action_json.put("accountName", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            action_json.put("accountId", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCOUNT_ID));
            action_json.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            action_json.put("gameVersion", VTCString.VERSION_NAME);
            action_json.put("sdkVersion", VTCString.SDK_VERSION);
            action_json.put("bundleId", VTCString.PACKAGE_NAME);
            action_json.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("initHitActionServer:---" + action_json);
            if (mVtcConnection == null) {
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity",
                        action_json, true,"");
            } else {
                mVtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_ACTIVITY_SERVER, "/sdk/app/activity",
                        action_json, true,"");
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }
    //endregion

    //region implement RequestListener
    @Override
    public void onPostExecuteError(TypeActionConnection actionConnection, String errorCode, String message, String requestUrl, String requestData) {
        // Only a failed install check is acted on: the guard is cleared and analytics still runs,
        // but INSTALLED_FLAG stays unset, so the next start asks again. Failures of other requests
        // are ignored.
        switch (actionConnection) {
            case TYPE_ACTION_GET_IS_INSTALLED:
                flagCheckInstall = true;
                initAnalytics();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection actionConnection, String info, String reply) {
        // Runs on this Application instance, so this works as the context for preferences and the
        // conversion reporter.
        switch (actionConnection) {
            case TYPE_ACTION_GET_IS_INSTALLED:
                flagCheckInstall = true;
                // Caching the flag makes later starts skip the server check and go straight to
                // initAnalytics.
                Common.getPreferenceUtil(this).setValueString("INSTALLED_FLAG", "true");
                // Reply "0" marks a new install: the server install hit is sent and isInstalled is
                // cleared so that initAnalytics also sends the GA install event. Any other reply
                // just runs analytics.
                if (info.equals("0")) {
                    isInstalled = false;
                    //SEND LOG
                    initHitActionServer(mContext, "inappEvent", "installed", null, null, Util.ACTION_INSTALL);
                    initAnalytics();
                } else {
                    initAnalytics();
                }
                break;
            case TYPE_ACTION_GET_GA_ID:
                // Missing keys give "" or 0. The GA id and flags are
                // stored before the conversion object is parsed, so a missing "conversion" only
                // skips the conversion part.
                try {
                    JSONObject obj_ga = new JSONObject(info);
                    VTCString.GA_ID = obj_ga.optString("gaTrackingId");
                    Util.SHOW_GG_BTN = obj_ga.optInt("showGoogleButton");
                    Util.SHOW_FB_BTN = obj_ga.optInt("showFacebookButton");
                    Util.SITE_KEY = obj_ga.optString("sitekeyRecapchaAndroid");
                    Common.getPreferenceUtil(this).setValueString("GA_ID",obj_ga.optString("gaTrackingId"));
                    Common.showLog("Google Analytics ID:"+VTCString.GA_ID);
                    Common.showLog("Google Site Key:"+Util.SITE_KEY);
                    // optString gives "" for a missing "conversion", and parsing "" throws
                    // JSONException, which the catch below absorbs.
                    JSONObject gg_conversion = new JSONObject(obj_ga.optString("conversion"));
                    // The conversion is reported on each GA-id reply, which means once per
                    // initStartSDK, and then copied into the static conversion object.
                    AdWordsConversionReporter.reportWithConversionId(this,gg_conversion.optString("conversionId"), gg_conversion.optString("label"),gg_conversion.optString("value"), false);
                    conversion.setConversionId(gg_conversion.optString("conversionId"));
                    conversion.setConversionLabel(gg_conversion.optString("label"));
                    conversion.setConversionValue(gg_conversion.optString("value"));

                } catch (JSONException e) {
                    e.printStackTrace();
                }
                break;
            // Replies from activity posts are only logged.
            case TYPE_ACTION_ACTIVITY_SERVER:
                Common.showLog("TYPE_ACTION_ACTIVITY_SERVER:"+reply);
                break;
            default:
                break;
        }
    }
    //endregion

    public static void SignIn(Activity activity, int requestCode) {
        // Opens the login screen for a result under the caller's request code.
        Intent in = new Intent(activity,Login.class);
        activity.startActivityForResult(in,requestCode);
    }

    public static void Register(Activity activity, int requestCode) {
        Intent in = new Intent(activity,Login.class);
        activity.startActivityForResult(in,requestCode);
        // Set right after the launch call; the Login activity starts only after this method
        // returns, so it can already read the flag. It is never cleared here.
        Util.FLAG_REGISTER = 1;
    }

    /**
     * The SKU travels as the "SKU" extra; openShopNonSecure starts the same screen without it.
     */
    public static void openShop(Activity activity, String mSKU, int requestCode) {
        Intent in = new Intent(activity,Payment.class);
        in.putExtra("SKU",mSKU);
        activity.startActivityForResult(in,requestCode);
    }

    public static void openShopNonSecure(Activity activity, int requestCode) {
        Intent in = new Intent(activity,Payment.class);
        activity.startActivityForResult(in,requestCode);
    }

    public static void closeShop() {
    }

    /**
     * Clears the cached Facebook-login marker and password first, so that the login screen does
     * not reuse the old account.
     */
    public static void changeAccount(Activity ac, int requestCode) {
        Common.getPreferenceUtil(ac).removeValueString(VTCString.LOGIN_VIA_FB);
        Common.getPreferenceUtil(ac).removeValueString(VTCString.PASSWORD);
        Intent in = new Intent(ac, Login.class);
        ac.startActivityForResult(in,requestCode);
    }

    /**
     * Needs the activity from initStartSDK and must run on the UI thread; both buttons only
     * dismiss the full-screen popup, and msg is shown in the tv_Vang text view.
     */
    public static void showPopupSuccess(String msg) {
        LinearLayout parentLayout = new LinearLayout(mActivity);
        View view = ((LayoutInflater) mActivity.getSystemService(Context.LAYOUT_INFLATER_SERVICE))
                .inflate(R.layout.sdk_dl_notification, null);
        final PopupWindow popupWindow = new PopupWindow(view, ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT, true);
        popupWindow.showAtLocation(parentLayout, Gravity.CENTER, 0, 0);
        ((Button) view.findViewById(R.id.btn_Exit)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((Button) view.findViewById(R.id.btnOK)).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                popupWindow.dismiss();
            }
        });
        ((TextView) view.findViewById(R.id.tv_Vang)).setText(msg);
    }

    /**
     * Matches ignoring case: "vi" or "VI" picks index 0, "eng" or "ENG" picks index 1, and any
     * other string, for example "fr", falls back to index 0. A null argument throws at the first
     * comparison.
     */
    public static void setDefaultLanguage(String mLanguage) {
        Language language = mLanguage.equalsIgnoreCase(VI) ?
                new Language(0, mContext.getString(R.string.language_vietnamese), mContext.getString(R.string.language_vietnamese_code)) :
                mLanguage.equalsIgnoreCase(ENG) ? new Language(1, mContext.getString(R.string.language_english), mContext.getString(R.string.language_english_code))
                        : new Language(0, mContext.getString(R.string.language_vietnamese), mContext.getString(R.string.language_vietnamese_code));
        // LanguageUtil receives the application context, not an activity.
        LanguageUtil.changeLanguage(language, mContext);
    }

    public static void shareFacebook(final String url) {
        // Returns with only a log message if initStartSDK has not run yet.
        if (SDKManager.mActivity == null) {
            Log.e("sdkvtc", "please init sdk");
            return;
        }
        Common.showLog("Share FB: " + url);
        ShareLinkContent linkContent = new ShareLinkContent.Builder().setContentUrl(Uri.parse(url)).build();
        new ShareDialog(SDKManager.mActivity);
        // Checks whether link sharing is possible; if it is not, a toast with the
        // dont_installed_facebook text is shown.
        if (ShareDialog.canShow(ShareLinkContent.class)) {
            Common.showLog("Share FB Start");
            ShareDialog.show(mActivity, linkContent);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.dont_installed_facebook), Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Needs the activity from initStartSDK; it returns with a log message otherwise.
     */
    public static void shareFacebook(Bitmap photoBitmap) {
        if (SDKManager.mActivity == null) {
            Log.e("sdkvtc", "please init sdk");
            return;
        }
        // The callback only logs errors; success and cancel do nothing.
        CallbackManager callbackManager = CallbackManager.Factory.create();
        final ShareDialog shareDialog = new ShareDialog(SDKManager.mActivity);
        shareDialog.registerCallback(callbackManager, new FacebookCallback<Sharer.Result>() {
            @Override
            public void onSuccess(Sharer.Result result) {

            }

            @Override
            public void onCancel() {

            }

            @Override
            public void onError(FacebookException error) {
                Log.e("FacebookException", "-------------- " + error.toString());
            }
        });
        if (ShareDialog.canShow(SharePhotoContent.class)) {
            // The photo is marked user-generated and shared as a single-photo post; if photo
            // sharing is not possible, the same toast as for links is shown.
            SharePhoto photo = new SharePhoto.Builder()
                    .setBitmap(photoBitmap)
                    .setUserGenerated(true)
                    .build();
            SharePhotoContent content = new SharePhotoContent.Builder()
                    .addPhoto(photo)
                    .build();
            ShareDialog.show(mActivity, content);
        } else {
            Toast.makeText(mActivity, mActivity.getString(R.string.dont_installed_facebook), Toast.LENGTH_LONG).show();
        }
    }
}
