/*
 * Activity that finishes a phone registration with an OTP, then logs the new account in and
 * returns the login reply to the caller. It reads the phone, password, captcha token, sign value
 * and an optional existing-account number from the starting intent, and fetches a guide text to
 * display. Pressing Active sends the OTP in a register request at step 2. The extend value in that
 * reply then drives an automatic step-3 request with the same code. A step-3 success records
 * analytics and a first-login marker, then logs in with the MD5 of the password; a login success
 * stores the session in preferences and finishes with RESULT_OK.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ActiveOtp extends Activity implements View.OnClickListener,
        RequestListener {

    private EditText txtOtpCode;
    private RelativeLayout loutContentView;
    private int width, height;
    private VtcConnection vtcConnection;
    private String secureCode;
    private TextView tvActiveTitle, tvGuideOTP, tvSMSPlus;
    /**
     * username is the PHONE_ACTIVE number and is also used as the login name. extend starts as the
     * intent's EXTEND value and is replaced by the server's extend after step 2.
     * accountUsingMobile defaults to empty but is overwritten by the extra, which may be null.
     */
    private String username, password, token, extend, accountUsingMobile = "";
    /**
     * Register step sent with the next request: 2 for the first OTP submission, then set to 3 once
     * the step-2 reply arrives. It is never reset, so later clicks submit step 3.
     */
    private int step = 2;
    private int countResend = 0;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_otp_register);
        loutContentView = ((RelativeLayout) findViewById(R.id.lout_Register_Otp_Content));

        initController();

    }

    private void initController() {
        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        vtcConnection = new VtcConnection(ActiveOtp.this, this);
        // Requests the guide text as soon as the screen starts; the reply arrives in
        // onPostExecuteSuccess under TYPE_ACTION_GET_DK_GUIDE and is written into tvGuideOTP.
        vtcConnection.onExcuteProcess(
                TypeActionConnection.TYPE_ACTION_GET_DK_GUIDE,
                RequestListener.API_CONNECTION_GET_DK_GUIDE, false);

        Button btnActive = (Button) findViewById(R.id.btn_Active);
        btnActive.setOnClickListener(this);
        Button btnBack = (Button) findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        txtOtpCode = (EditText) findViewById(R.id.edit_OTP_Code);
        tvActiveTitle = (TextView) findViewById(R.id.tv_Active_Title);
        tvGuideOTP = (TextView) findViewById(R.id.tv_Otp_Guide);
        tvSMSPlus = (TextView) findViewById(R.id.tvSMSPlus);

        // getExtras() must be non-null, so the caller has to start this activity with extras; a
        // single missing key just yields null.
        username = getIntent().getExtras().getString("PHONE_ACTIVE");
        password = getIntent().getExtras().getString("PASSWORD");
        token = getIntent().getExtras().getString("CAPTCHA_TOKEN");
        extend = getIntent().getExtras().getString("EXTEND");
        accountUsingMobile = getIntent().getExtras().getString("ACCOUNT_USING_NUMBER");
        // A non-empty ACCOUNT_USING_NUMBER selects the update wording and shows that number masked
        // in dark red; otherwise the new-registration wording is shown in black.
        if(accountUsingMobile != null && !accountUsingMobile.isEmpty()) {
            tvActiveTitle.setText(getString(R.string.sdk_register_otp_titile_update));
            tvSMSPlus.setText(String.format(getString(R.string.sdk_all_login_smsplus), maskUsername(accountUsingMobile)));
            tvSMSPlus.setVisibility(View.VISIBLE);
            tvSMSPlus.setTextColor(getApplicationContext().getResources().getColor(R.color.sdk_color_dark_red));
        } else {
            tvActiveTitle.setText(getString(R.string.sdk_register_otp_titile_new));
            tvSMSPlus.setText(getString(R.string.sdk_register_otp_desc));
            tvSMSPlus.setTextColor(getApplicationContext().getResources().getColor(R.color.sdk_black));
            tvSMSPlus.setVisibility(View.VISIBLE);
        }

    }

    // Keeps the first three characters and masks the rest with '*'
    private String maskUsername(String s) {
        // The input needs at least three characters, otherwise substring throws
        // StringIndexOutOfBoundsException. Example: "abcdef" keeps "abc", count is 3, and the
        // result is "abc***".
        String result = s.substring(0, 3);
        int count = s.length() - 3;
        for(int i = 0; i < count; i++)
            result += "*";

        return result;
    }

    @SuppressWarnings("unused")
    private void sendSMS(String strphoneno, String strmessage) {

        Uri uri = Uri.parse("smsto:" + strphoneno);
        Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
        intent.putExtra("sms_body", strmessage);
        startActivity(intent);

    }

    @Override
    public void onClick(View v) {

        int id = v.getId();
        if (id == R.id.btn_Back) {

            setResult(RESULT_CANCELED);
            finish();

        } else if (id == R.id.btn_Active) {

            // The trimmed code is kept in a field because the step-3 request reuses it when the
            // step-2 reply arrives.
            secureCode = txtOtpCode.getText().toString().trim();
            // Only a code that passes the local checks reaches the server, together with the
            // current step and extend fields.
            if (checkOtpCode(secureCode)) {
                verifyTokenOnServer(token, secureCode, step, extend);
            }
        }
    }

    private boolean checkOtpCode(String otpCode) {
        // Empty input is rejected first, then any length other than Util.MAX_LENGTH_OTP; each case
        // shows its own alert and returns false.
        if (otpCode.equals("")) {
            Crouton.makeText(ActiveOtp.this,
                    getString(R.string.sdk_popup_loginotp_empty_otp),
                    Style.ALERT).show();
            return false;
        } else if (otpCode.length() != Util.MAX_LENGTH_OTP) {
            Crouton.makeText(ActiveOtp.this, "Mã xác thực OTP bao gồm 6 ký tự",
                    Style.ALERT).show();
            return false;
        }

        return true;
    }

    /**
     * Builds one JSON body for both register steps; only otp, step and sign differ between them,
     * while the device, tracking and account fields come from the intent and shared static values.
     * The body goes to API_CONNECTION_REGISTER_V2, and the reply comes back as
     * TYPE_ACTION_REGISTER_V2.
     */
    private void verifyTokenOnServer(String captchaToken, String otp, int step, String extend) {

        try {
            JSONObject postData = new JSONObject();
            JSONObject objTrackingModel = new JSONObject();
            objTrackingModel.put("gatracking_id", VTCString.GA_ID);
            objTrackingModel.put("gaClientId",
                    VTCString.GA_CLIENT_ID);
            objTrackingModel.put("hitType", "event");
            objTrackingModel.put("category", "authen");
            objTrackingModel.put("action", "Register");
            objTrackingModel.put("label", "vtc");

            postData.put("manufacture", Device.Manufacturer);
            postData.put("modelName", Device.Model);
            postData.put(
                    "operatingSystem",
                    VTCString.DEVICE_OPERATING_SYSTEM + " "
                            + Device.AndroidVersion);
            postData.put("operatingSystemVersion",
                    Device.AndroidVersion);
            postData.put("utm",
                    Common.getPreferenceUtil(ActiveOtp.this).getValueString(
                            "url_install"));
            postData.put("campaign", "");
            postData.put("medium", "");
            postData.put("source", "");
            // JSONObject.put with a null value removes the key, so agency and email are left out
            // of the body instead of being sent as null.
            postData.put("agency", null);
            postData.put("clientId", VTCString.CLIENT_ID);
            postData.put("accountName", username);
            postData.put("deviceType", Util.API_DEVIDE_TYPE);
            postData.put("deviceToken", VTCString.DEVICE_TOKEN);
            postData.put("password", password);
            postData.put("email", null);
            postData.put("trackingModel", objTrackingModel);

            postData.put("registerType", 2);
            postData.put("serviceId", 100000);
            postData.put("clientIp", VTCString.DEVICE_IP);
            postData.put("version", VTCString.VERSION_NAME);
            postData.put("adsId", VTCString.AdsID);
            postData.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            postData.put("gameVersion", VTCString.VERSION_NAME);
            postData.put("sdkVersion", VTCString.SDK_VERSION);
            postData.put("bundleId", this.getPackageName());
            postData.put("direct", Util.DOWNLOAD_TYPE);
            postData.put("capchaToken", captchaToken);
            postData.put("deviceDetail", Util.getDeviceDetailt());

            postData.put("otp", otp);
            postData.put("step", step);
            postData.put("sign", extend);

            vtcConnection.onExcuteProcess(
                    TypeActionConnection.TYPE_ACTION_REGISTER_V2, postData,
                    RequestListener.API_CONNECTION_REGISTER_V2);
        } catch (JSONException e) {
            // On a JSON failure the exception is only printed; no request is sent and no message
            // is shown.
            e.printStackTrace();
        }

    }

    @Override
    public void onBackPressed() {
        // The system back key reports RESULT_CANCELED, the same as the Back button.
        setResult(RESULT_CANCELED);
        finish();
    }

    /*
    ===================================================
    ===================================================

    POST EXECUTE TASK

    ===================================================
    ===================================================
     */

    /*
     *
     * POST_EXEC_ERROR
     *
     */
    @Override
    public void onPostExecuteError(TypeActionConnection typeAction,
                                   String errorCode, String message, String requestUrl, String requestData) {

        // A register failure with code -46 shows a fixed string resource; every other failure,
        // whether from registration or not, shows the server's message.
        if (typeAction == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
            if (errorCode.equals("-46"))
                Crouton.makeText(
                        ActiveOtp.this,
                        getResources().getString(
                                R.string.sdk_so_dien_thoai_da_ton_tai),
                        Style.ALERT).show();
            else
                Crouton.makeText(ActiveOtp.this, message, Style.ALERT).show();
        } else {
            Crouton.makeText(ActiveOtp.this, message, Style.ALERT).show();
        }
    }

    /*
     *
     * POST_EXEC_SUCCESS
     *
     */
    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeAction,
                                     String callBackResult, String requestUrl) {
        switch (typeAction) {

            case TYPE_ACTION_GET_DK_GUIDE:
                // get OTP Guide success

                try {
                    // The guide is the configValue of the first array element. An empty array
                    // throws JSONException here, which is caught and leaves the guide unset.
                    JSONArray array = new JSONArray(callBackResult);
                    JSONObject jsonObjDescription = new JSONObject(array.get(0).toString());
                    String guideHtml = jsonObjDescription.optString("configValue");
                    // A fixed phrase in the guide HTML is replaced with text ending in the
                    // PHONE_ACTIVE number before the HTML is rendered.
                    tvGuideOTP.setText(Html.fromHtml(guideHtml.replace("số SMS plus", "số điện thoại "+getIntent().getExtras().getString("PHONE_ACTIVE"))));
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }
                break;

            case TYPE_ACTION_REGISTER_V2:
                try {
                    JSONObject jsonObjRegister = new JSONObject(callBackResult);
                    Common.showLog("Register Response:-----"
                            + jsonObjRegister.toString());
                    // The step field decides the branch, not the reply itself. On the step-2
                    // reply, the server's extend becomes the sign for an immediate step-3 request
                    // that uses the same OTP.
                    if (step == 2) {
                        extend = jsonObjRegister.optString("extend");
                        step = 3;

                        //Check OTP
                        verifyTokenOnServer(token, secureCode, 3, extend);

                    } else {

                        // On the step-3 reply the registration is logged to AppsFlyer, Firebase
                        // and SDKManager analytics. The returned accountName is saved as
                        // FIRST_LOGIN so that the following login can flag first_login.
                        Map<String, Object> eventValue = new HashMap<>();
                        eventValue.put("af_complete_registration", 1);
                        SDKManager.hitActivityAppsFlyer(this, "af_complete_registration", eventValue);

                        Bundle bundle = new Bundle();
                        bundle.putString("accountName", jsonObjRegister.optString("accountName"));
                        mFirebaseAnalytics.logEvent("REGISTER_ANDROID", bundle);
                        SDKManager.AnalyticsRegisterEvent(ActiveOtp.this, "vtc", VTCString.UTM);
                        Common.getPreferenceUtil(ActiveOtp.this).setValueString(VTCString.FIRST_LOGIN, jsonObjRegister.optString("accountName"));

                        Intent intent = new Intent();
                        intent.putExtra("description", jsonObjRegister.optString("description"));
                        intent.putExtra("accountName", jsonObjRegister.optString("accountName"));
                        intent.putExtra("password", password);

                        //Do login luon
                        initGetLogin(username, password, null, null);
                    }

                } catch (Exception e) {
                    // Any failure here, including one from an analytics call, is only printed and
                    // the screen stays open.
                    e.printStackTrace();
                }
                break;

            case TYPE_ACTION_LOGIN:
                try {
                    // Fields from the login reply are stored in preferences with AUTHEN_TYPE "0",
                    // and GAME_VERSION goes into the shared Util field.
                    JSONObject jsonObjLogin = new JSONObject(callBackResult);
                    SDKManager.AnalyticsLoginEvent("vtc", VTCString.UTM);
                    Common.showLog("Login Response received");

                    // Save user information
                    String accessToken = jsonObjLogin.optString(VTCString.ACCESSTOKEN);
                    String username = jsonObjLogin.optString(VTCString.ACCOUNTNAME);
                    Common.getPreferenceUtil(ActiveOtp.this).setValueString(
                            VTCString.ACCESS_TOKEN, accessToken);
                    Common.getPreferenceUtil(ActiveOtp.this).setValueString(
                            VTCString.USER_NAME, username);
                    Common.getPreferenceUtil(ActiveOtp.this).setValueString(
                            VTCString.AUTHEN_TYPE, "0");
                    Common.getPreferenceUtil(ActiveOtp.this).setValueString(
                            VTCString.ACCOUNT_ID,
                            jsonObjLogin.optString(VTCString.ACCOUNT_ID));

                    Util.GAME_VERSION = jsonObjLogin
                            .optString(VTCString.GAME_VERSION);

                    Intent intent = new Intent();
                    // The whole raw login reply goes back to the caller as jsonUser with
                    // RESULT_OK.
                    intent.putExtra("jsonUser", callBackResult);
                    setResult(Activity.RESULT_OK, intent);
                    finish();
                } catch (JSONException ex) {
                    ex.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    /**
     * Builds a password-grant login request whose parameters are appended to API_CONNECTION_LOGIN;
     * the reply arrives as TYPE_ACTION_LOGIN. The password is sent only as its MD5 hash.
     */
    private void initGetLogin(String username, String password, String secureType, String secureCode) {
        Common.showLog("ActiveOTP: login");
        String pass = HashUtil.md5(password);
        Map<String, String> paramLogin = new HashMap<String, String>();
        paramLogin.put("username", username);
        paramLogin.put("password", pass);
        paramLogin.put("client_id", VTCString.CLIENT_ID);
        paramLogin.put("client_secret", VTCString.CLIENT_SECRET);
        paramLogin.put("grant_type", "password");
        paramLogin
                .put("service_id", "100000");
        paramLogin
                .put("authen_type", "0");
        paramLogin.put("model_name", Device.Model);
        paramLogin.put("manufacture", Device.Manufacturer);
        paramLogin.put("operating_system",
                VTCString.DEVICE_OPERATING_SYSTEM + " "
                        + Device.AndroidVersion);
        paramLogin.put("operating_system_version",
                Device.AndroidVersion);
        paramLogin.put("campaign", "");
        paramLogin.put("medium", "");
        paramLogin.put("source", "");
        paramLogin.put("agency", null);
        paramLogin.put("device_type", VTCString.DEVICE_TYPE);
        paramLogin.put("device_token", VTCString.DEVICE_TOKEN);
        paramLogin.put("hit_type", "event");
        paramLogin
                .put("event_category", "authen");
        paramLogin.put("event_action", "Login");
        paramLogin.put("event_label", "vtc");
        paramLogin.put("oauth_system_id",
                "3");
        paramLogin.put("client_ip", VTCString.DEVICE_IP);
        paramLogin.put("gatracking_id", VTCString.GA_ID);
        paramLogin.put("gaclient_id", VTCString.GA_CLIENT_ID);
        paramLogin.put("secure_type", secureType);
        paramLogin.put("secure_code", secureCode);

        paramLogin.put("game_version", VTCString.VERSION_NAME);
        paramLogin.put("ads_id", VTCString.AdsID);
        // SDKManager.userModel must already be set when this runs, because getEmail is called on
        // it directly.
        paramLogin.put("email", SDKManager.userModel.getEmail());
        paramLogin.put("sdk_version", VTCString.SDK_VERSION);
        paramLogin.put("utm",
                Common.getPreferenceUtil(ActiveOtp.this).getValueString(
                        "url_install"));
        paramLogin.put("bundle_id", this.getPackageName());
        paramLogin.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        // first_login is added only when the stored FIRST_LOGIN is non-empty and equals the
        // username passed in; after a step-3 success it holds the reply's accountName.
        if (!Common.getPreferenceUtil(ActiveOtp.this).getValueString(
                VTCString.FIRST_LOGIN).equals("") && Common.getPreferenceUtil(ActiveOtp.this).getValueString(VTCString.FIRST_LOGIN).equals(username)){
            paramLogin.put("first_login", "1");
            Common.showLog("first_login");
        }
        // Credentials are left out of the log
        Map<String, String> logParams = new HashMap<String, String>(paramLogin);
        logParams.remove("password");
        logParams.remove("client_secret");
        Common.showLog("Login VTC:" + logParams);
        // The parameter map is URL-encoded by VtcHttpConnection.urlEncodeUTF8 and appended
        // directly to the login path.
        vtcConnection.onExcuteProcess(
                TypeActionConnection.TYPE_ACTION_LOGIN,
                RequestListener.API_CONNECTION_LOGIN
                        + VtcHttpConnection.urlEncodeUTF8(paramLogin));
    }

}
