/*
 * Runs one Google Play in-app purchase for the package id passed in the SKU extra, and reports
 * each step to the backend through VtcConnection. On start it asks the server to check the
 * package. The first package returned becomes clickItem, an order is created, a START_PAY_STORE
 * activity is sent, and the Play billing flow is launched for the package's mappingKeyGoogle.
 * Purchase results arrive in onPurchasesUpdated, which consumes the purchases, caches and sends a
 * confirm request, then queues and sends a FINISH_PAY_STORE activity. Server replies return
 * through onPostExecuteSuccess and onPostExecuteError, which switch on the action type to start
 * the next step, show a message or finish the activity. Pending confirm payloads and finish
 * payloads are kept in preferences so they outlive the activity.
 */
package com.dorbetor.intecom.vtc.payment;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Point;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.Display;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.fragment.app.FragmentActivity;

import com.android.billingclient.api.AcknowledgePurchaseResponseListener;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.model.IapItem;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.ParserJson;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as its own network listener (RequestListener) and its own Play Billing listener
 * (PurchasesUpdatedListener), so replies from both sources land in methods of this activity. The
 * click and item-click handlers have empty bodies, so the screen has no user-driven steps; every
 * step starts from a callback.
 */
public class Payment extends FragmentActivity implements View.OnClickListener, AdapterView.OnItemClickListener, RequestListener, PurchasesUpdatedListener {
    /**
     * Static reference set in onCreate so the static initcloseShop can finish the instance created
     * most recently. It stays null until an onCreate has run.
     */
    private static Activity mActivity;
    private static final String LICENSE_KEY = null;
    private Context mContext;
    /**
     * Package key of the item chosen from the package-check reply; onActivityResult reuses it to
     * create an order again after the web payment screen returns.
     */
    private String itemKey = "";
    /**
     * Order number returned by the create-order call; it is later sent as the "uuid" field of the
     * confirm request. It stays empty if the server replied with an empty or "null" body.
     */
    private String orderNo = "";
    /**
     * Serialized START_PAY_STORE activity payload, filled when that hit is sent and reused as the
     * body of the FINISH_PAY_STORE hit after a purchase.
     */
    private String objCache;
    /**
     * Description of the chosen package, kept so initCacheIap can store it next to the confirm
     * payload.
     */
    private String iapDescriptionItem;
    private Activity activity;
    /**
     * Package parsed from the first entry of the package-check reply; the create-order success
     * branch reads its mappingKeyGoogle to start billing, so that branch depends on this being set
     * first.
     */
    private PaymentItem clickItem;
    private VtcConnection vtcConnection;
    private ProgressBar progress_bar;
    private JSONArray jsonArrayCard;
    private JSONArray jsonArrayNormal;
    private JSONArray jsonArrayIAP;
    /**
     * Holds the query parameters of the last confirm request; together with objLocalConfirm it is
     * serialized into the per-user IAP cache before the request is sent.
     */
    private Map<String, String> mapLocalPurchase = new HashMap<String, String>();
    private JSONObject objLocalConfirm = new JSONObject();
    /**
     * Screen size in pixels, read once in initController from the default display.
     */
    private int mwidth;
    private int mheight;
    /**
     * Built in setupBillingClient and used by every billing call; onDestroy ends the connection
     * and nulls it only when the client reports ready.
     */
    private BillingClient mBillingClient = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    /**
     * Package id requested by the caller. It is sent to the server check and compared in
     * handlePurchases.
     */
    private String sku;

    /**
     * Sets up the layout and the shared context fields before anything else, because
     * initController and the callbacks read activity, mContext and progress_bar. Billing setup
     * starts before the server calls, so the client can be connected by the time launchBillingFLow
     * needs it.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_payment_type);
        activity = this;
        mContext = this;
        mActivity = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        progress_bar = (ProgressBar) findViewById(R.id.progress_bar);
        Common.showLog("--------------------"
                + Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCOUNT_ID));
        Bundle bundle = getIntent().getExtras();
        // An empty or missing SKU (openShopNonSecure sends no extras) makes performIAP send nothing,
        // so no order is ever created.
        sku = bundle == null ? "" : bundle.getString("SKU", "");
        // startConnection is asynchronous, so the client may still be connecting when
        // initController sends its requests; executeServiceRequest covers that case.
        setupBillingClient();
        initController();
    }

    /**
     * Shared by both connection listeners and read by executeServiceRequest. It is true only after
     * a setup result of OK, and reset to false on disconnect.
     */
    private boolean mIsServiceConnected;

    /**
     * Creates the billing client and opens the first connection. The flag it sets decides whether
     * later billing requests run at once or reconnect first.
     */
    private void setupBillingClient() {
        // setListener(this) sends every purchase result, including those started by
        // launchBillingFlow, to onPurchasesUpdated.
        mBillingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();

        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Only an OK response marks the service as connected; any other code only logs, so
                // the next executeServiceRequest tries to connect again.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    Log.e("BILLING", "startConnection | RESULT OK");
                } else {
                    Log.e("BILLING", "startConnection | RESULT + " + billingResult.getResponseCode());
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.
                mIsServiceConnected = false;
                Log.e("BILLING", "onBillingServiceDisconnected | DISCONNECTED");
            }
        });
    }


    /**
     * Starts the screen's work in a fixed order. VtcConnection must exist before performIAP,
     * initGetWapInfo and initCheckOrderNo, because all three send requests through it. The package
     * check drives the purchase; the other two calls are independent.
     */
    private void initController() {
        Common.showLog("Game Version: " + Util.GAME_VERSION);
        try {
            // The installed app's versionName is stored in the shared Util.CODE_VERSION; if the
            // package lookup fails, the old value is kept and only a stack trace is printed.
            PackageInfo packageInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            Util.CODE_VERSION = packageInfo.versionName;
            Common.showLog("Version Code: " + Util.CODE_VERSION);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        // The second argument registers this activity as the RequestListener, so every reply below
        // comes back to onPostExecuteSuccess or onPostExecuteError.
        vtcConnection = new VtcConnection(this, this);

        performIAP(sku);

        initGetWapInfo();
        // Resends the oldest FINISH_PAY_STORE payload still queued from an earlier purchase, so a
        // finish step that never reached the server is retried each time the screen opens.
        initCheckOrderNo();

        Display display = activity.getWindowManager().getDefaultDisplay();
        Point size = new Point();
        display.getSize(size);
        mwidth = size.x;
        mheight = size.y;


        // Records a checkout-start event with AppsFlyer through SDKManager each time the screen
        // opens, whether or not a purchase follows.
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_initiated_checkout", 1);
        SDKManager.hitActivityAppsFlyer(this, "af_initiated_checkout", eventValue);

    }

    /**
     * Appends one pending confirm request to a JSON list stored in preferences under the current
     * user name as key. It starts a new list when nothing, or the text "null", is stored. Each
     * entry keeps the package description, the serialized body and query map, the local date
     * (dd/MM/yyyy) and time (HH:mm), and the user name. initRemoveCacheIap drops the newest entry
     * once the server confirms.
     */
    private void initCacheIap(String objJson, String hashMapJson) {
        Calendar c = Calendar.getInstance();
        SimpleDateFormat df = new SimpleDateFormat("dd/MM/yyyy");
        SimpleDateFormat dfTime = new SimpleDateFormat("HH:mm");
        String formattedDate = df.format(c.getTime());
        String formattedTime = dfTime.format(c.getTime());
        Gson gson = new Gson();
        // load the cached list stored under the user name
        String cacheJson = Common.getPreferenceUtil(activity).getValueString(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
        if (cacheJson.equals("") || cacheJson.equals("null")) {
            List<IapItem> listIap = new ArrayList<IapItem>();
            IapItem iapItem = new IapItem();
            iapItem.setDetail(iapDescriptionItem);
            iapItem.setObj(objJson);
            iapItem.setHashMap(hashMapJson);
            iapItem.setDate(formattedDate);
            iapItem.setTime(formattedTime);
            iapItem.setUserName(Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            listIap.add(iapItem);
            String json = gson.toJson(listIap);
            Common.getPreferenceUtil(activity).setValueString(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME), json);

        } else {
            // Gson rebuilds the stored list so the new entry can be added at its end. The last
            // element is therefore always the request sent most recently.
            List<IapItem> listIap = gson.fromJson(cacheJson, new TypeToken<List<IapItem>>() {
            }.getType());
            IapItem iapItem = new IapItem();
            iapItem.setDetail(iapDescriptionItem);
            iapItem.setObj(objJson);
            iapItem.setHashMap(hashMapJson);
            iapItem.setDate(formattedDate);
            iapItem.setTime(formattedTime);
            iapItem.setUserName(Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            listIap.add(iapItem);
            String json = gson.toJson(listIap);
            Common.getPreferenceUtil(activity).setValueString(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME), json);

        }


    }

    /**
     * Removes the newest pending confirm entry after the confirm request succeeds. It pairs with
     * initCacheIap, which appends at the end, so the entry removed is the one cached for the
     * request that just completed.
     */
    private void initRemoveCacheIap() {
        Common.showLog("initRemoveCacheIap: "
                + Common.getPreferenceUtil(activity).getValueString(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME)));
        String cacheJson = Common.getPreferenceUtil(activity).getValueString(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
        Gson gson = new Gson();
        List<IapItem> listIap = gson.fromJson(cacheJson, new TypeToken<List<IapItem>>() {
        }.getType());
        listIap.remove(listIap.size() - 1);
        String json = gson.toJson(listIap);
        Common.getPreferenceUtil(activity).setValueString(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME), json);
    }

    /**
     * Queues a FINISH_PAY_STORE payload by appending it plus the ",," separator to the
     * PAYMENT_CACHE preference. For example, queueing A and then B stores "A,,B,,".
     */
    private void initSaveOrderNo(String orderNo) {
        Common.showLog("initSaveOrderNo");
        String paymentCacheFinish = Common.getPreferenceUtil(activity).getValueString("PAYMENT_CACHE");
        paymentCacheFinish += orderNo + ",,";
        Common.getPreferenceUtil(activity).setValueString("PAYMENT_CACHE", paymentCacheFinish);
    }

    /**
     * Runs after a FINISH_PAY_STORE hit succeeds. It drops the oldest queued payload and, if more
     * remain, sends the next one. Trace with "A,,B,,": split gives [A, B], and removing the last
     * element leaves [A], which is non-empty. A is sent again, and the string keeps everything
     * after the first ",,", which is "B,,". On the next success, [B] becomes empty and the key is
     * removed.
     */
    private void initRemoveOrderNo() {
        Common.showLog("initRemoveOrderNo: "
                + Common.getPreferenceUtil(activity).getValueString("PAYMENT_CACHE"));
        String paymentCacheFinish = Common.getPreferenceUtil(activity).getValueString("PAYMENT_CACHE");
        // Both the empty string and the literal "null" are treated as an empty queue.
        if (paymentCacheFinish != null && !paymentCacheFinish.equals("") && !paymentCacheFinish.equals("null")) {
            //put the string into the array
            String[] strArr = paymentCacheFinish.split(",,");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < strArr.length; i++) {
                list.add(strArr[i]);
                Common.showLog(i + " ----- " + strArr[i]);
            }
            //now remove the element
            list.remove(list.size() - 1);
            if (list.size() > 0) {
                // Each success sends at most one further hit, so a queue of several payloads
                // drains one reply at a time.
                initHitActionPayment("FINISH_PAY_STORE", list.get(0), "");
                // Cutting at the first ",," drops the leading payload and keeps the rest with its
                // separators intact.
                Common.getPreferenceUtil(activity).setValueString("PAYMENT_CACHE", paymentCacheFinish.
                        substring(paymentCacheFinish.indexOf(",,") + 2, paymentCacheFinish.length()));
            } else {
                Common.getPreferenceUtil(activity).removeValueString("PAYMENT_CACHE");
            }
        }
    }

    /**
     * Requests the user's wap info, with user name and access token in the query string and device
     * and account details in the JSON body, authorised by a Bearer token built from the stored
     * access token. On success the reply's wapUrl is only logged. On error the activity shows a
     * message or the login dialog, then closes.
     */
    private void initGetWapInfo() {

        Map<String, String> userParameter = new HashMap<String, String>();
        userParameter.put(VTCString.USER_NAME, Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
        userParameter.put(VTCString.ACCESS_TOKEN, Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN));

        JSONObject objGetProfile;
        objGetProfile = new JSONObject();
        try {
            objGetProfile.put("manufacture", Device.Manufacturer);
            objGetProfile.put("modelName", Device.Model);
            objGetProfile.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            objGetProfile.put("operatingSystemVersion", Device.AndroidVersion);
            objGetProfile.put("clientId", VTCString.CLIENT_ID);
            objGetProfile.put("deviceToken", VTCString.DEVICE_TOKEN);
            // Device type 4 is sent to the server in every request body in this class.
            objGetProfile.put("deviceType", 4);
            objGetProfile.put("accountId", Common.getPreferenceUtil(this).getValueString(VTCString.ACCOUNT_ID));
            objGetProfile.put("accountName", Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
            objGetProfile.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            objGetProfile.put("gameVersion", VTCString.VERSION_NAME);
            objGetProfile.put("sdkVersion", VTCString.SDK_VERSION);
            objGetProfile.put("bundleId", getPackageName());
            objGetProfile.put("direct", Util.DOWNLOAD_TYPE);

            String token = "Bearer " + Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCESS_TOKEN);
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_WAP_INFO,
                    "/sdk/account/wapinfo" + VtcHttpConnection.urlEncodeUTF8(userParameter), objGetProfile, true, true, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Sends the first payload in the PAYMENT_CACHE queue as a FINISH_PAY_STORE hit without
     * removing it; the queue only shrinks in initRemoveOrderNo when a finish hit succeeds.
     */
    private void initCheckOrderNo() {
        Common.showLog("initCheckOrderNo: "
                + Common.getPreferenceUtil(activity).getValueString("PAYMENT_CACHE"));
        String paymentCacheFinish = Common.getPreferenceUtil(activity).getValueString("PAYMENT_CACHE");
        if (paymentCacheFinish != null && !paymentCacheFinish.equals("") && !paymentCacheFinish.equals("null")) {
            //put the string into the array
            String[] strArr = paymentCacheFinish.split(",,");
            List<String> list = new ArrayList<>();
            for (int i = 0; i < strArr.length; i++) {
                list.add(strArr[i]);
            }
            initHitActionPayment("FINISH_PAY_STORE", list.get(0), "");


        }
    }


    /**
     * init hit action payment on server
     *
     * @param typeActionPayment
     */

    private void initHitActionPayment(String typeActionPayment, String objHitServer, String orderNo) {

        // Builds an activity payload with tracking ids, account, device and build details, then
        // sends it according to typeActionPayment. START_PAY_STORE sends the fresh payload and
        // stores its text in the objCache field. FINISH_PAY_STORE ignores the fresh payload and
        // resends objHitServer, an earlier START payload, with its activityTypeExtend replaced.
        // Any other type, or a null vtcConnection, sends nothing.
        try {

            JSONObject trackingModel = new JSONObject();
            trackingModel.put("gaTrackingId", Common.getPreferenceUtil(mContext).getValueString("GA_ID"));
            trackingModel.put("gaClientId", Common.getPreferenceUtil(mContext).getValueString("GA_CLIENT_ID"));
            trackingModel.put("hitType", "event");


            JSONObject activityData = new JSONObject();
            activityData.put("activityType", TypeActionHitActivity.TYPE_ACTION_OTHER.getValuesTypeAction());
            activityData.put("activityTypeExtend", typeActionPayment.toUpperCase());
            activityData.put("accountName", Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
            activityData.put("accountId", Common.getPreferenceUtil(this).getValueString(VTCString.ACCOUNT_ID));
            activityData.put("orderNo", orderNo);
            activityData.put("clientId", Common.getPreferenceUtil(mContext).getValueString("CLIENT_ID"));
            activityData.put("deviceType", 4);
            activityData.put("deviceToken", Common.getPreferenceUtil(mContext).getValueString("DeviceToken"));
            activityData.put("manufacture", Device.Manufacturer);
            activityData.put("modelName", Device.Model);
            activityData.put("adsId", Common.getPreferenceUtil(mContext).getValueString("AdsID"));
            activityData.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            activityData.put("operatingSystemVersion", Device.AndroidVersion);
            activityData.put("utm", Common.getPreferenceUtil(mContext).getValueString("url_install"));
            activityData.put("agency", null);
            activityData.put("trackingModel", trackingModel);
            activityData.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            activityData.put("gameVersion", VTCString.VERSION_NAME);
            activityData.put("sdkVersion", VTCString.SDK_VERSION);
            activityData.put("bundleId", VTCString.PACKAGE_NAME);
            activityData.put("direct", Util.DOWNLOAD_TYPE);

            Common.showLog("hitActivityServer:---" + activityData);
            // The same value is passed as the cache flag for both START and FINISH requests.
            boolean isCache = false;
            //hit on server
            if (vtcConnection != null) {
                if (typeActionPayment.equals("START_PAY_STORE")) {
                    vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_PAYMENT_START_STEP,
                            "/sdk/app/activity", activityData, true, isCache, "");
                    // Kept in the field so onPurchasesUpdated can queue and resend the same
                    // payload as the finish step.
                    objCache = String.valueOf(activityData);
                } else if (typeActionPayment.equals("FINISH_PAY_STORE")) {
                    Common.showLog("initHitActionPayment: " + objHitServer);
                    // This local shadows the objCache field. If objHitServer is not valid JSON,
                    // the JSONException is caught below and no request is sent.
                    JSONObject objCache = new JSONObject(objHitServer);
                    objCache.put("activityTypeExtend", "FINISH_PAY_STORE");
                    vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_PAYMENT_FINISH_STEP,
                            "/sdk/app/activity", objCache, true, isCache, "");
                }
            }


        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    /**
     * Checks the requested game package on the server.
     *
     * @param packageId
     */
    private void performIAP(String packageId) {
        // An empty id sends no request, so no order, billing flow or error message follows and the
        // activity stays open.
        if (!packageId.isEmpty()) {
            Map<String, String> userParameter = new HashMap<String, String>();
            userParameter.put("client_id", VTCString.CLIENT_ID);
            userParameter.put("game_version", VTCString.VERSION_NAME);
            userParameter.put("device_type", String.valueOf(4));
            userParameter.put("bundle_id", getPackageName());
            userParameter.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
            userParameter.put("username", Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
            // package_id is sent both in the query string and in the JSON body.
            userParameter.put("package_id", packageId);


            JSONObject objGetGameProfile;
            objGetGameProfile = new JSONObject();
            try {
                objGetGameProfile.put("manufacture", Device.Manufacturer);
                objGetGameProfile.put("modelName", Device.Model);
                objGetGameProfile.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
                objGetGameProfile.put("operatingSystemVersion", Device.AndroidVersion);
                objGetGameProfile.put("clientId", VTCString.CLIENT_ID);
                objGetGameProfile.put("deviceToken", VTCString.DEVICE_TOKEN);
                objGetGameProfile.put("deviceType", 4);
                objGetGameProfile.put("accountId", Common.getPreferenceUtil(this).getValueString(VTCString.ACCOUNT_ID));
                objGetGameProfile.put("accountName", Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));
                objGetGameProfile.put("screenResolution", VTCString.SCREEN_RESOLUTION);
                objGetGameProfile.put("gameVersion", VTCString.VERSION_NAME);
                objGetGameProfile.put("sdkVersion", VTCString.SDK_VERSION);

                objGetGameProfile.put("bundle_id", getPackageName());
                objGetGameProfile.put("direct", Util.DOWNLOAD_TYPE);
                objGetGameProfile.put("package_id", packageId);
                Common.showLog("objGetGameProfile" + objGetGameProfile.toString());
                String token = "Bearer " + Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCESS_TOKEN);
                // Its reply reaches the TYPE_ACTION_CHECK_PACKAGE_GAME cases, where success starts
                // order creation and an error closes the screen after 1.4 seconds.
                vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CHECK_PACKAGE_GAME,
                        "/sdk/manage/check-game-packages" + VtcHttpConnection.urlEncodeUTF8(userParameter), objGetGameProfile, false, true, token);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }


    /**
     * finish is called after the default back handling, so the screen closes even if the
     * superclass handled the press another way.
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void onClick(View v) {

    }


    /**
     * Asks the server to create a payment order for the given package key, sending the user name
     * and access token in the query and the device, account and ads details in the body. Success
     * stores the order number and launches billing; an invalid-token error shows the login dialog,
     * and other errors close the screen.
     */
    private void initCreateOrder(String packageID) {
        Map<String, String> userParameter = new HashMap<String, String>();
        userParameter.put("username", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
        userParameter.put("access_token", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCESS_TOKEN));
        userParameter.put("bundle_id", getPackageName());
        userParameter.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
        JSONObject objCreateOder = new JSONObject();
        try {
            objCreateOder.put("manufacture", Device.Manufacturer);
            objCreateOder.put("modelName", Device.Model);
            objCreateOder.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            objCreateOder.put("operatingSystemVersion", Device.AndroidVersion);
            objCreateOder.put("utm", Common.getPreferenceUtil(mContext).getValueString("url_install"));
            objCreateOder.put("clientId", VTCString.CLIENT_ID);
            objCreateOder.put("deviceToken", VTCString.DEVICE_TOKEN);
            objCreateOder.put("deviceType", 4);
            objCreateOder.put("packageId", packageID);
            objCreateOder.put("clientIp", VTCString.DEVICE_IP);
            objCreateOder.put("accountId", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCOUNT_ID));
            objCreateOder.put("authenType", Common.getPreferenceUtil(mContext).getValueString(VTCString.AUTHEN_TYPE));
            objCreateOder.put("adsId", VTCString.AdsID);
            objCreateOder.put("accountName", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            objCreateOder.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            objCreateOder.put("gameVersion", VTCString.VERSION_NAME);
            objCreateOder.put("sdkVersion", VTCString.SDK_VERSION);
            objCreateOder.put("bundleId", getPackageName());
            objCreateOder.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("Create Order Object" + objCreateOder);
            String token = "Bearer " + Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCESS_TOKEN);
            Common.showLog("authorization Order" + token);
            // The access token goes both into the query parameters and into the Bearer
            // authorisation header.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CREATE_ORDER, "/sdk/transaction/createorderpayment"
                    + VtcHttpConnection.urlEncodeUTF8(userParameter), objCreateOder, true, true, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Handles failures per action. Reconfirm failures clear the two reconfirm preferences.
     * Create-order and wap-info failures show the login dialog on either invalid-token status, and
     * otherwise show a failure message and close after 1400 ms. Package-check failures show the
     * server message and close. Start and finish step failures are ignored. Any other action shows
     * a generic failure and closes.
     */
    @Override
    public void onPostExecuteError(TypeActionConnection typeaction, String statuscode, String msg, String requestUrl, String requestData) {
        Common.showLog("error " + typeaction.toString() + " ---at----------" + requestUrl);
        // On both failure and success of a reconfirm, the "hashmapIap" and "objIap" preferences
        // are removed, so a stored reconfirm request is tried once.
        if (typeaction == TypeActionConnection.TYPE_ACTION_RECONFIRM_ORDER) {
            Common.getPreferenceUtil(this).removeValueString("hashmapIap");
            Common.getPreferenceUtil(this).removeValueString("objIap");
        } else if (typeaction == TypeActionConnection.TYPE_ACTION_CREATE_ORDER) {
            if (statuscode.equals(Util.INVALID_ACCESS_TOKEN) || statuscode.equals(Util.INVALID_ACCESS_TOKEN_BILLING)) {
                //show popup force log out
                showLoginPopupV2(msg);
            } else {
                LanguageUtil.makeText(this, msg, getString(R.string.sdk_payment_fail));
                // The 1400 ms delay lets the message stay visible before the activity closes.
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 1400);
            }
        } else if (typeaction == TypeActionConnection.TYPE_ACTION_PAYMENT_START_STEP) {

        } else if (typeaction == TypeActionConnection.TYPE_ACTION_PAYMENT_FINISH_STEP) {

        } else if (typeaction == TypeActionConnection.TYPE_ACTION_GET_WAP_INFO) {
            if (statuscode.equals(Util.INVALID_ACCESS_TOKEN) || statuscode.equals(Util.INVALID_ACCESS_TOKEN_BILLING)) {
                //show popup login
                showLoginPopupV2(msg);
            } else {
                LanguageUtil.makeText(this, getString(R.string.sdk_payment_fail));
                Handler handler = new Handler();
                handler.postDelayed(new Runnable() {
                    public void run() {
                        activity.finish();
                    }
                }, 1400);
            }
        } else if (typeaction == TypeActionConnection.TYPE_ACTION_CHECK_PACKAGE_GAME) {
            // The server's own message is shown here, unlike the wap-info branch, which shows the
            // fixed failure string.
            LanguageUtil.makeText(this, msg);
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    activity.finish();
                }
            }, 1400);
        } else {
            LanguageUtil.makeText(this, getString(R.string.sdk_payment_fail));
            Handler handler = new Handler();
            handler.postDelayed(new Runnable() {
                public void run() {
                    activity.finish();
                }
            }, 1400);
        }

    }

    /**
     * Moves the purchase forward on each reply: package check to create order, create order to the
     * start hit and the billing flow, confirm and reconfirm to the success popup, and finish hit
     * to dequeuing the next pending finish payload. An empty or "null" result skips parsing in
     * each branch that reads it.
     */
    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeaction, String result, String reply) {

        Common.showLog("onPostExecuteSuccess " + typeaction.toString() + "-at--------" + result);
        switch (typeaction) {
            case TYPE_ACTION_GET_WAP_INFO:
                try {
                    if (!result.equals("") && !result.equals("null")) {
                        JSONObject jsonObject = new JSONObject(result);
                        String wapUrl = jsonObject.optString("wapUrl");
                        Common.showLog("wapUrl: " + wapUrl);
                    }
                } catch (JSONException e1) {
                    e1.printStackTrace();
                }
                break;
            case TYPE_ACTION_CREATE_ORDER: // success of create order
                Common.showLog("CREATE ORDER-----" + result);
                if (!result.equals("") && !result.equals("null")) {
                    // If the server sends no order number, orderNo keeps its previous value, which
                    // is the empty initial value on a fresh screen.
                    orderNo = result;
                }
                // The start hit is sent before billing starts, so objCache holds this payload by
                // the time onPurchasesUpdated queues the finish step.
                initHitActionPayment("START_PAY_STORE", "", orderNo);

                Common.showLog("bp.purchase-----" + clickItem.getMappingKeyGoogle());
                // Needs clickItem from the package-check branch. The product type passed is
                // "inapp", and the billing query itself always uses ProductType.INAPP.
                launchBillingFLow("inapp", clickItem.getMappingKeyGoogle());
                break;

            case TYPE_ACTION_CONFIRM_ORDER: // success of confirm order
                // The newest cached confirm entry is removed as soon as the server replies with
                // success, before its body is parsed.
                initRemoveCacheIap();
                if (!result.equals("") && !result.equals("null")) {
                    Common.showLog("CONFIRM ORDER-----" + result);
                    try {
                        JSONObject Obj = new JSONObject(result);
                        String Description = Obj.optString("Description");
                        int amount = Obj.optInt("Amount", 0);

                        // A popup, and with it the close of the screen, needs a non-empty
                        // Description. Amount defaults to 0 and is only used as the tracked
                        // revenue.
                        if (!Description.equals("") && !Description.equals("null")) {
                            initShowPopup(Description, amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }

                break;
            case TYPE_ACTION_RECONFIRM_ORDER: // success of re confirm order
                Common.showLog("TYPE_ACTION_RECONFIRM_ORDER_HASHMAP: "
                        + Common.getPreferenceUtil(this).getValueString("hashmapIap"));
                Common.showLog(
                        "TYPE_ACTION_RECONFIRM_ORDER_OBJ: " + Common.getPreferenceUtil(this).getValueString("objIap"));
                Common.getPreferenceUtil(this).removeValueString("hashmapIap");
                Common.getPreferenceUtil(this).removeValueString("objIap");
                if (!result.equals("") && !result.equals("null")) {
                    Common.showLog("CONFIRM ORDER-----" + result);
                    try {
                        JSONObject Obj = new JSONObject(result);
                        String Description = Obj.optString("Description");
                        int amount = Obj.optInt("Amount", 0);
                        if (!Description.equals("") && !Description.equals("null")) {
                            initShowPopup(Description, amount);
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }

                }
                break;
            case TYPE_ACTION_PAYMENT_START_STEP:

                break;
            case TYPE_ACTION_PAYMENT_FINISH_STEP:
                Common.showLog("TYPE_ACTION_PAYMENT_FINISH_STEP:" + result);
                // A successful finish hit dequeues the oldest pending payload and may send the
                // next one, as traced in initRemoveOrderNo.
                initRemoveOrderNo();

                break;
            case TYPE_ACTION_CHECK_PACKAGE_GAME:
                Common.showLog("TYPE_ACTION_CHECK_PACKAGE_GAME:" + result);
                if (!result.equals("") && !result.equals("null")) {
                    try {
                        JSONObject o = new JSONObject(result);
                        // Without an inAppPurchase object nothing further happens and the screen
                        // stays open without a message.
                        if (o.optJSONObject("inAppPurchase") != null) {
                            JSONArray packages = o.optJSONObject("inAppPurchase").optJSONArray("packages");
                            PaymentItem item;
                            // Only the first package is used, even if the server returns several.
                            // An empty or missing list shows the status message parsed from the
                            // raw reply instead.
                            if (packages != null && packages.length() > 0) {
                                item = new PaymentItem();
                                // optString and optInt give "" and 0 for missing fields, so a
                                // partial package still builds an item.
                                item.setName(packages.optJSONObject(0).optString("name"));
                                item.setDescription(packages.optJSONObject(0).optString("description"));
                                item.setPromotion(packages.optJSONObject(0).optInt("promotionalPercent"));
                                item.setImageUrl(packages.optJSONObject(0).optString("imageUrl"));
                                item.setKey(packages.optJSONObject(0).optString("key"));
                                item.setPriceGold(packages.optJSONObject(0).optInt("priceGold"));
                                item.setPriceVcoin(packages.optJSONObject(0).optInt("priceVcoin"));
                                item.setPriceUsd(packages.optJSONObject(0).optInt("priceUsd"));
                                item.setPriceVnd(packages.optJSONObject(0).optInt("priceVnd"));
                                item.setCurrency(packages.optJSONObject(0).optString("currency"));
                                item.setTotalGold(packages.optJSONObject(0).optInt("totalGold"));
                                item.setMoneyScale(packages.optJSONObject(0).optInt("moneyScale"));
                                item.setMappingKeyGoogle(packages.optJSONObject(0).optString("mappingKeyGoogle"));
                                item.setPackageType(packages.optJSONObject(0).optInt("packageType"));
                                item.setPackagePaymentType(packages.optJSONObject(0).optInt("packagePaymentType"));
                                item.setContent(packages.optJSONObject(0).optString("content"));
                                item.setPromotionalText(packages.optJSONObject(0).optString("promotionalText"));

                                // clickItem and itemKey must be set before initCreateOrder, since
                                // the create-order success branch and onActivityResult read them.
                                clickItem = item;
                                itemKey = item.getKey();
                                Common.showLog("CAll IAP Directyly");
                                initCreateOrder(itemKey);
                                // Read later by initCacheIap when the confirm request for this
                                // purchase is cached.
                                iapDescriptionItem = item.getDescription(); //keep for iap cache function


                            } else {
                                LanguageUtil.makeText(this, ParserJson.getStatusMsg(reply));
                            }
                        }
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                }
                break;

            default:
                break;
        }
    }

    /**
     * Handles returns from the payment web view. Result 1 closes the screen; a titileReturn of
     * "forcelogin" also passes result 1 to the caller. The IAP result code creates an order for
     * the stored itemKey. Both labels are constants in one switch, so they must be different
     * values.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        switch (resultCode) {
            case 1:
                if (requestCode == Util.REQUEST_CODE_WEBVIEW_PAYMENT) {
                    Common.showLog("closeview00");
                    Bundle extras = data.getExtras();
                    String titileReturn = extras.getString("titileReturn");
                    Common.showLog("titileReturn: " + titileReturn);
                    // The string is compared by calling equals on it, so the returned intent must
                    // contain titileReturn for result 1.
                    if (titileReturn.equals("closeview")) {
                        Common.showLog("closeview");
                        finish();
                    } else if (titileReturn.equals("forcelogin")) {
                        setResult(1);
                        finish();
                    }
                }
                break;
            case Util.RESULT_CODE_WEB_PAYMENT_IAP:
                if (requestCode == Util.REQUEST_CODE_WEBVIEW_PAYMENT) {
                    initCreateOrder(itemKey);
                    Common.showLog("initCreateOrder:" + itemKey);
                }
                break;
            default:
                break;

        }
    }

    /**
     * Builds and sends the server-side confirmation of a Play purchase. Before sending, it caches
     * the request under the user name and hides the progress bar. Success removes that cache entry
     * and shows the success popup. The orderID parameter receives this screen's server order
     * number and is sent as "uuid"; purchaseTime is the purchase time in milliseconds as text.
     */
    private void initConfirmPurchase(String purchaseToken, String orderID, String purchaseTime, String productId,
                                     String packageName, String orderIDGoogle) {
        Map<String, String> userParameter = new HashMap<String, String>();
        userParameter.put("username", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
        userParameter.put("access_token", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCESS_TOKEN));

        JSONObject objConfirmOder = new JSONObject();
        try {
            objConfirmOder.put("manufacture", Device.Manufacturer);
            objConfirmOder.put("modelName", Device.Model);
            objConfirmOder.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            objConfirmOder.put("operatingSystemVersion", Device.AndroidVersion);
            objConfirmOder.put("utm", Common.getPreferenceUtil(mContext).getValueString("url_install"));
            objConfirmOder.put("clientId", VTCString.CLIENT_ID);
            objConfirmOder.put("deviceToken", VTCString.DEVICE_TOKEN);
            objConfirmOder.put("deviceType", 4);
            objConfirmOder.put("fromIp", VTCString.DEVICE_IP);
            objConfirmOder.put("accountId", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCOUNT_ID));
            objConfirmOder.put("toAccountName", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            objConfirmOder.put("authenType", Common.getPreferenceUtil(mContext).getValueString(VTCString.AUTHEN_TYPE));
            // typeIAP is always 2 for purchases confirmed by this class.
            objConfirmOder.put("typeIAP", 2);
            // The Play purchase token is sent as receiptData, and the Play order id as
            // relatedTransactionId.
            objConfirmOder.put("receiptData", purchaseToken);
            objConfirmOder.put("relatedTransactionId", orderIDGoogle);
            objConfirmOder.put("purchaseDate", purchaseTime);
            objConfirmOder.put("productId", productId);
            objConfirmOder.put("packageName", packageName);
            objConfirmOder.put("serverGame", VTCString.SERVER_GAME);
            objConfirmOder.put("adsId", VTCString.AdsID);
            objConfirmOder.put("email", SDKManager.userModel.getEmail());
            objConfirmOder.put("accountName", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            objConfirmOder.put("accountId", Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCOUNT_ID));
            objConfirmOder.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            objConfirmOder.put("extendData", VTCString.EXTENTIONDATA);
            objConfirmOder.put("gameVersion", VTCString.VERSION_NAME);
            objConfirmOder.put("sdkVersion", VTCString.SDK_VERSION);
            objConfirmOder.put("uuid", orderID);
            Common.showLog("Confirm Order Object" + objConfirmOder);
            String token = "Bearer " + Common.getPreferenceUtil(mContext).getValueString(VTCString.ACCESS_TOKEN);
            Common.showLog("authorization Confirm" + token);


            // cache the iap locally until the transaction ends
            mapLocalPurchase = userParameter;
            // The body is cached before the network call, so a request that never gets a success
            // reply stays in the per-user list for later handling.
            objLocalConfirm = objConfirmOder;
            Gson gson = new Gson();
            initCacheIap(gson.toJson(objLocalConfirm), gson.toJson(mapLocalPurchase));

            progress_bar.setVisibility(View.GONE);

            // Its reply goes to the TYPE_ACTION_CONFIRM_ORDER branches.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CONFIRM_ORDER,
                    "/sdk/transaction/gamepaymentiap" + VtcHttpConnection.urlEncodeUTF8(userParameter), objConfirmOder, true, true, token);
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Reports the purchase to AppsFlyer with the server amount as revenue in VND, tells the game
     * through the SDKManager purchase callback if one is registered, then closes this screen
     * before asking SDKManager to show the success popup.
     */
    private void initShowPopup(String description, int amount) {
        Map<String, Object> eventValue = new HashMap<String, Object>();
        eventValue.put("af_purchase", 1);
        eventValue.put("af_revenue", amount);
        eventValue.put("af_currency", "VND");
        SDKManager.hitActivityAppsFlyer(this, "af_purchase", eventValue);

        progress_bar.setVisibility(View.GONE);
        // The callback is optional; when none is registered, only the popup and tracking run.
        if (SDKManager.getDidPurchaseSuccessfully() != null) {
            SDKManager.getDidPurchaseSuccessfully().onDidPurchaseSuccessfully();
        }
        finish();
        SDKManager.showPopupSuccess(description);


    }

    /**
     * Loads a URL in the given WebView and keeps all navigation inside it, showing a "Loading..."
     * progress dialog from the first resource load until a page finishes.
     */
    private void startWebView(final Context context, WebView webView, String url) {
        webView.setWebViewClient(new WebViewClient() {
            ProgressDialog progressDialog;

            @Override
            public boolean shouldOverrideUrlLoading(WebView view, String url) {
                view.loadUrl(url);

                return true;
            }


            // The dialog is created only once, on the first resource load; later loads reuse it.
            public void onLoadResource(WebView view, String url) {
                if (progressDialog == null) {
                    progressDialog = new ProgressDialog(context);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onPageFinished(WebView view, String url) {
                if (progressDialog.isShowing()) {
                    progressDialog.dismiss();
                }
            }
        });
        webView.loadUrl(url);
    }

    /**
     * Lets other code close the shop screen without a reference to it, through the static
     * mActivity set in onCreate.
     */
    public static void initcloseShop() {
        mActivity.finish();
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    /**
     * The connection is ended only when the client reports ready, so a client that never connected
     * is left as it is.
     */
    @Override
    protected void onDestroy() {
        super.onDestroy();

        if (mBillingClient != null && mBillingClient.isReady()) {
            mBillingClient.endConnection();
            mBillingClient = null;
        }
    }

    /**
     * Shows the notification layout full screen in a focusable PopupWindow with three buttons. All
     * three dismiss it and finish the screen, and only OK also sets result 1 for the caller.
     */
    private void showLoginPopup(String msg) {
        LinearLayout viewMain = new LinearLayout(activity);
        LayoutInflater inflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View layout = inflater.inflate(R.layout.sdk_dl_notification_option, null);

        Button btn_OK, btn_Cancel, btn_Exit;
        TextView tv_Message;

        final PopupWindow window = new PopupWindow(layout, WindowManager.LayoutParams.MATCH_PARENT,
                WindowManager.LayoutParams.MATCH_PARENT, true);
        window.showAtLocation(viewMain, Gravity.CENTER, 0, 0);

        btn_Exit = (Button) layout.findViewById(R.id.btn_Exit);
        btn_OK = (Button) layout.findViewById(R.id.btn_OK);
        btn_Cancel = (Button) layout.findViewById(R.id.btn_Cancel);
        tv_Message = (TextView) layout.findViewById(R.id.tv_Message);

        btn_Exit.setOnClickListener((v) -> {
            window.dismiss();
            activity.finish();
        });
        // Result 1 is also what onActivityResult passes on for "forcelogin", so the caller can
        // treat it as a request to log in again.
        btn_OK.setOnClickListener((v) -> {
            window.dismiss();
            setResult(1);
            activity.finish();
        });
        btn_Cancel.setOnClickListener((v) -> {
            window.dismiss();
            activity.finish();
        });

        tv_Message.setText(msg);

    }

    /**
     * Dialog version of the login prompt used by both invalid-token error paths. It has a
     * full-screen translucent theme, a transparent background and the same three buttons, and only
     * OK sets result 1. Since it is cancelable, dismissing it with back leaves the screen open.
     */
    private void showLoginPopupV2(String msg) {
        final Dialog dialog = new Dialog(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        Window window = dialog.getWindow();
        window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        window.setBackgroundDrawableResource(android.R.color.transparent);
        dialog.setCancelable(true);

        dialog.setContentView(R.layout.sdk_dl_notification_option);

        Button btn_OK, btn_Cancel, btn_Exit;
        TextView tv_Message;

        btn_Exit = (Button) dialog.findViewById(R.id.btn_Exit);
        btn_OK = (Button) dialog.findViewById(R.id.btn_OK);
        btn_Cancel = (Button) dialog.findViewById(R.id.btn_Cancel);
        tv_Message = (TextView) dialog.findViewById(R.id.tv_Message);

        btn_Exit.setOnClickListener( view -> {
            dialog.dismiss();
            activity.finish();
        });
        btn_OK.setOnClickListener( view -> {
            dialog.dismiss();
            setResult(1);
            activity.finish();
        });
        btn_Cancel.setOnClickListener( view -> {
            dialog.dismiss();
            activity.finish();
        });

        tv_Message.setText(msg);
        //show dialog
        dialog.show();

    }

    /**
     * Receives every Play purchase result. It logs the response code to Firebase first, inside a
     * try that swallows any error. On OK, it consumes all returned purchases, then confirms each
     * one with the server, queues and sends the finish hit, and logs an IAP_ANDROID event. For
     * ITEM_ALREADY_OWNED it queries owned purchases, and for any other code it shows a payment
     * failure message.
     */
    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> list) {
        Log.e("TAG", "onPurchasesUpdated : " + billingResult.getResponseCode());
        try {
            Bundle params = new Bundle();
            SimpleDateFormat simp = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            String currentDateTime = simp.format(new Date());

            params.putString("username", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
            params.putString("billingResultCode", String.valueOf(billingResult.getResponseCode()));
            params.putString("currentDateTime", currentDateTime);
            mFirebaseAnalytics.logEvent("onPurchasesUpdated", params);
        } catch (Exception ex) { }

        // 0 is BillingResponseCode.OK.
        if (billingResult.getResponseCode() == 0) {
            if (list != null && !list.isEmpty())
            {
                // Consuming every purchase makes the same in-app product purchasable again;
                // consumption runs asynchronously and its result is only logged.
                allowMultiplePurchases(list);

                for (Purchase purchase : list) {
                    if (purchase != null) {
                        String packageName = purchase.getPackageName();
                        // Despite the name, this holds the purchase time in milliseconds as text;
                        // it is sent as purchaseDate.
                        String oderId = String.valueOf(purchase.getPurchaseTime());
                        String orderIDGoogle = String.valueOf(purchase.getOrderId());
                        String purchaseToken = purchase.getPurchaseToken();


                        Common.showLog("orderID" + orderIDGoogle);
                        Common.showLog("purchaseTime" + oderId);
                        Common.showLog("json" + purchase.getOriginalJson());
                        Common.showLog("productId" + purchase.getProducts().get(0));
                        // Only the first product of each purchase is confirmed, and every purchase
                        // in one callback is confirmed against the same orderNo.
                        initConfirmPurchase(purchaseToken, orderNo, oderId, purchase.getProducts().get(0), packageName, orderIDGoogle);


                        // The START payload is queued first, so it can be resent by
                        // initCheckOrderNo or initRemoveOrderNo if the hit on the next line fails.
                        initSaveOrderNo(objCache);
                        initHitActionPayment("FINISH_PAY_STORE", objCache, "");

                        Bundle params = new Bundle();

                        params.putString("username", Common.getPreferenceUtil(mContext).getValueString(VTCString.USER_NAME));
                        params.putString("orderNo", orderIDGoogle);
                        params.putString("purchaseTime", oderId);
                        params.putString("productId", purchase.getProducts().get(0));
                        params.putString("packageName", packageName);
                        params.putString("device", VTCString.DEVICE_TOKEN);

                        mFirebaseAnalytics.logEvent("IAP_ANDROID", params);
                    }
                }
            }
        } else if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
                // Filled from the owned-purchases query callback below.
                List<Purchase> alreadyPurchases = new ArrayList();

                mBillingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(BillingClient.ProductType.INAPP).build(), (billingResult1, mutableList) -> alreadyPurchases.addAll(mutableList));
                Common.showLog("alreadyPurchases");

                if (!alreadyPurchases.isEmpty() ) {
                    Common.showLog("alreadyPurchases size : " + alreadyPurchases.size());
                    handlePurchases(alreadyPurchases);
                }
            } else {

            // User cancellation and every other non-OK code except ITEM_ALREADY_OWNED end here;
            // the screen stays open.
            LanguageUtil.makeText(this, getString(R.string.sdk_payment_fail));
        }
    }

    /**
     * consume owned purchases matching the requested sku, then reload the screen
     */
    private void handlePurchases(List<Purchase> listProduct) {
        // Each matching purchase that is PURCHASED is consumed and then the activity is recreated;
        // consumption results are only logged.
        for (Purchase item : listProduct) {
            if (sku.equals(item.getProducts()) && item.getPurchaseState() == Purchase.PurchaseState.PURCHASED) {
                Common.showLog("item is purchased: " + item.getProducts().get(0));

                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(item.getPurchaseToken())
                                .build();
                mBillingClient.consumeAsync(consumeParams, ((billingResult, s) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK && s != null) {
                        Log.d("TAG", "AllowMultiplePurchases success, responseCode: $responseCode");
                    } else {
                        Log.d("TAG", "Can't allowMultiplePurchases, responseCode: $responseCode");
                    }
                }));
                // recreate keeps the same intent, so onCreate runs again with the same SKU and the
                // package check starts over.
                recreate();
            }

        }
    }

    /**
     * Consumes every non-null purchase in the list so the same product can be bought again; the
     * results are only logged.
     */
    private void allowMultiplePurchases(List<Purchase> listProduct) {
        for (Purchase item : listProduct) {
            if (item != null) {
                ConsumeParams consumeParams =
                        ConsumeParams.newBuilder()
                                .setPurchaseToken(item.getPurchaseToken())
                                .build();
                mBillingClient.consumeAsync(consumeParams, ((billingResult, s) -> {
                    if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                        Log.d("TAG", "AllowMultiplePurchases success, responseCode: $responseCode");
                    } else {
                        Log.d("TAG", "Can't allowMultiplePurchases, responseCode: $responseCode");
                    }
                }));
            }
        }
    }

    /**
     * Looks up the Play product details for productId and opens the purchase sheet for the first
     * match. If no details come back, it shows a package-not-found message; for any non-OK
     * response, it shows a busy message. The purchase result then arrives in onPurchasesUpdated.
     */
    public void launchBillingFLow(String ProductSkuType, String productId) {
        // Wrapped so the query runs at once when connected, or only after a new connection reports
        // OK.
        executeServiceRequest(() -> {
            try {
                List<QueryProductDetailsParams.Product> productList = new ArrayList<>();
                productList.add(
                        QueryProductDetailsParams.Product.newBuilder()
                                .setProductId(productId)
                                .setProductType(BillingClient.ProductType.INAPP)
                                .build());
                QueryProductDetailsParams queryProductDetailsParams =
                        QueryProductDetailsParams.newBuilder()
                                .setProductList(productList)
                                .build();

                mBillingClient.queryProductDetailsAsync(
                        queryProductDetailsParams,
                        (billingResult, productDetailsList) -> {
                            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                                if (productDetailsList != null && productDetailsList.size() > 0) {
                                    ProductDetails productDetails = productDetailsList.get(0);

                                    List<BillingFlowParams.ProductDetailsParams> productDetailsParamsList = new ArrayList<>();
                                    productDetailsParamsList.add(
                                            BillingFlowParams.ProductDetailsParams.newBuilder()
                                                    .setProductDetails(productDetails)
                                                    .build()
                                    );

                                    BillingFlowParams billingFlowParams = BillingFlowParams.newBuilder()
                                            .setProductDetailsParamsList(productDetailsParamsList)
                                            .build();

                                    // Inside the lambda, this refers to the activity, which the
                                    // billing flow needs to show its sheet.
                                    mBillingClient.launchBillingFlow(this, billingFlowParams);

                                } else {
                                    // LanguageUtil gets both language versions of the message.
                                    LanguageUtil.makeText(this,
                                            "Không tìm thấy gói nạp",
                                            "Purchase Item Not Found"
                                    );
                                }
                            } else {
                                LanguageUtil.makeText(this,
                                        "Hệ thống bận. Vui lòng quay lại sau",
                                        "Hệ thống bận. Vui lòng quay lại sau"
                                );
                            }
                        });
            } catch (Exception ex) {
                ex.printStackTrace();
            }
        });

    }

    /**
     * Runs the request at once when the flag says the service is connected; otherwise it
     * reconnects first. If the reconnect fails, the request is not run.
     */
    private void executeServiceRequest(Runnable runnable) {
        if (mIsServiceConnected) {
            runnable.run();
        } else {
            startConnection(runnable);
        }
    }

    /**
     * Opens a new billing connection and runs onSuccessRequest once, only when setup reports OK. A
     * later disconnect clears the flag, so the next request reconnects.
     */
    private void startConnection(Runnable onSuccessRequest) {
        mBillingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                Log.d("TAG", "onBillingSetupFinished: " +
                        billingResult.getResponseCode());
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    // The BillingClient is ready. You can query purchases here.
                    mIsServiceConnected = true;
                    // A null request means only the connection is restored.
                    if (onSuccessRequest != null) {
                        onSuccessRequest.run();
                    }
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // Try to restart the connection on the next request to
                // Google Play by calling the startConnection() method.

                mIsServiceConnected = false;
                Log.d("TAG", "onBillingServiceDisconnected: ");
            }


        });
    }

    /**
     * Reloads the activity when Play reports a purchase acknowledgement as OK; other results are
     * ignored.
     */
    AcknowledgePurchaseResponseListener ackPurchase = new AcknowledgePurchaseResponseListener() {
        @Override
        public void onAcknowledgePurchaseResponse(BillingResult billingResult) {
            if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                recreate();
            }
        }
    };

}
