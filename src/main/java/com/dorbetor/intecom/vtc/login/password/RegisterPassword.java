/*
 * Final step of registering by phone number: the user enters and confirms a password and accepts
 * the terms, then a register request is sent. The phone number and a sign value come from the
 * launching intent's extras "PHONE_NUMBER" and "EXTEND", so the caller must supply both.
 * onClickRegister checks the input and calls initGetRegister, which builds the JSON body. The
 * reply reaches onPostExecuteSuccess, which logs analytics events, stores the account name in
 * preferences and returns it with the typed password as RESULT_OK. Both the Back button and the
 * system back key return RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login.password;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class RegisterPassword extends Activity implements View.OnClickListener,  RequestListener {
    private int width;
    private int height;

    private LinearLayout loutRegisterContent;
    private TextView tvGuide;

    private EditText txtPassword;
    private EditText txtPasswordConfirm;
    private CheckBox checkboxGuide;
    private Button btnRegister;
    private Button btnBack;
    private TextView txtMessageError;
    private VtcConnection vtcConnection;

    /**
     * Set in onClickRegister; onPostExecuteSuccess reads password again to hand it back to the
     * caller.
     */
    private String confirmPassword = "";
    private String password = "";


    private boolean showPass = false;
    private Context context;
    private FirebaseAnalytics mFirebaseAnalytics;
    private ProgressDialog progress;
    private static final int RC_SIGN_IN = 100;
    private GoogleApiClient mGoogleApiClient = null;
    private CallbackManager callbackManager;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_register_password);
        context = RegisterPassword.this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loutRegisterContent = (LinearLayout) findViewById(R.id.layout_container);
        Map<String, Integer> mapSize = Common.getOrientation(this, loutRegisterContent);
        width = mapSize.get("width");
        height = mapSize.get("height");
        initController();
    }

    private void initController(){
        // The activity acts as the listener, so replies reach onPostExecuteSuccess and
        // onPostExecuteError of this class.
        vtcConnection = new VtcConnection(this, this);

        // Start the registration service when no device token is stored yet.
        if (VTCString.DEVICE_TOKEN.isEmpty()){
            Intent intent = new Intent(this, RegistrationService.class);
            if (!Common.checkPlayServices(this)){
                stopService(intent);
            }
            startService(intent);
        }
        txtPasswordConfirm = (EditText)findViewById(R.id.txt_Confirm_Password);
        txtPassword = (EditText)findViewById(R.id.txt_Register_Password);
        checkboxGuide = (CheckBox)findViewById(R.id.checkbox_Guide);
        btnRegister = (Button)findViewById(R.id.btn_Register);
        btnRegister.setOnClickListener(this);
        btnBack = (Button)findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);
        txtMessageError = (TextView)findViewById(R.id.tv_ErrorMsg);
        tvGuide = (TextView)findViewById(R.id.tvGuide);
        tvGuide.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_Register) {
            onClickRegister();
        } else if (id == R.id.btn_Back) {
            setResult(RESULT_CANCELED);
            this.finish();
        } else if (id == R.id.tvGuide) {
            // The terms screen returns no result, so the user must still tick the checkbox by
            // hand.
            Intent intent = new Intent(this,TermUse.class);
            startActivity(intent);
        }
    }

    protected Context getContext(){
        return this.context;
    }


    private void onClickRegister() {
        // Unlike the change-password screen, the text is not trimmed, so spaces count toward the
        // length and the match.
        confirmPassword = txtPasswordConfirm.getText().toString();
        password = txtPassword.getText().toString();
        txtMessageError.setText("");

        // The first failing check wins: empty password, empty confirmation, mismatch, unticked
        // terms box, then length out of range. For example, "abc12" typed twice with the box
        // ticked reaches the length check and fails because 5 < 6, while "abc123" passes.
        if (password.length() == 0) {
            Crouton.makeText(this,getString(R.string.sdk_popup_register_empty_pass),Style.ALERT).show();
        } else if (confirmPassword.length() == 0) {
            Crouton.makeText(this,getString(R.string.sdk_popup_register_empty_repass),Style.ALERT).show();
        } else if (!confirmPassword.equals(password)) {
            Crouton.makeText(this, getString(R.string.sdk_reset_pw_otp_pass_incorrect), Style.ALERT).show();
        } else if (!checkboxGuide.isChecked()) {
            Crouton.makeText(this,getString(R.string.sdk_popup_empty_guide), Style.ALERT).show();
       } else if (password.length()<6||password.length()>Util.MAX_LENGTH_PASSWORD){
           Crouton.makeText(this,"Mật khẩu của bạn phải dài từ 6 đến 18 ký tự",Style.ALERT).show();
       } else {
            // getExtras() returning null would throw here, so the launching intent must carry
            // extras.
            initGetRegister(getIntent().getExtras().getString("PHONE_NUMBER"),password);
        }
    }




    /**
     * accountname is the phone number from the intent. The body nests a tracking object and adds
     * device data, the "sign" value from the EXTEND extra and step 3. A JSONException is only
     * logged, and then no request is sent.
     */
    private void initGetRegister(String accountname,String password){
        try {
            JSONObject jsonInfo = new JSONObject();
            JSONObject jsonTrack = new JSONObject();
            jsonTrack.put("gatracking_id", VTCString.GA_ID);
            jsonTrack.put("gaClientId", VTCString.GA_CLIENT_ID);
            jsonTrack.put("hitType","event");
            jsonTrack.put("category","authen");
            jsonTrack.put("action","Register");
            jsonTrack.put("label","vtc");
            jsonInfo.put("manufacture", Device.Manufacturer);
            jsonInfo.put("modelName", Device.Model);
            jsonInfo.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonInfo.put("operatingSystemVersion", Device.AndroidVersion);
            // Install referrer string read from preferences under "url_install".
            jsonInfo.put("utm",Common.getPreferenceUtil(this).getValueString("url_install"));
            jsonInfo.put("campaign","");
            jsonInfo.put("medium", "");
            jsonInfo.put("source", "");
            // org.json drops a key whose value is put as null, so "agency" and "email" are left
            // out of the body instead of sent as JSON null.
            jsonInfo.put("agency", null);
            jsonInfo.put("clientId", VTCString.CLIENT_ID);
            jsonInfo.put("accountName", accountname);
            jsonInfo.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonInfo.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonInfo.put("password",  password);
            jsonInfo.put("email", null);
            jsonInfo.put("trackingModel", jsonTrack);
            jsonInfo.put("registerType", 2);
            jsonInfo.put("serviceId", 100000);
            jsonInfo.put("clientIp", VTCString.DEVICE_IP);
            jsonInfo.put("version", VTCString.VERSION_NAME);
            jsonInfo.put("adsId", VTCString.AdsID);
            jsonInfo.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonInfo.put("gameVersion", VTCString.VERSION_NAME);
            jsonInfo.put("sdkVersion", VTCString.SDK_VERSION);
            jsonInfo.put("bundleId", getPackageName());
            jsonInfo.put("direct", Util.DOWNLOAD_TYPE);
            jsonInfo.put("deviceDetail", Util.getDeviceDetailt());
            jsonInfo.put("otp", "");
            jsonInfo.put("step", 3);
            jsonInfo.put("sign",getIntent().getExtras().getString("EXTEND"));
            // The TYPE_ACTION_REGISTER_V2 tag is what onPostExecuteSuccess checks before handling
            // the reply.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER_V2, jsonInfo, "/sdk/user/registerVtcByMobile");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }




    @Override
    protected void onActivityResult(int requestCodeRegister, int resultCodeRegister, Intent data) {
        Common.showLog("requestCodeRegister: "+requestCodeRegister + "----resultCodeRegister: " + resultCodeRegister);
        super.onActivityResult(requestCodeRegister, resultCodeRegister, data);
        // An OK result for request code 102 shows the content layout again; other OK results go to
        // callbackManager only when it has been set. Non-OK results do nothing beyond the super
        // call.
        if(resultCodeRegister == RESULT_OK && requestCodeRegister == 102) {
            loutRegisterContent.setVisibility(View.VISIBLE);
        }else if (resultCodeRegister == RESULT_OK){
            if (callbackManager != null){
                callbackManager.onActivityResult(requestCodeRegister,resultCodeRegister,data);
            }
        }
    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeAction, String errorCode, String description, String requestUrl, String requestData) {
        // With English selected, a fixed localized failure message replaces the server's
        // description. This runs for every action type, unlike the success handler.
        if (LanguageUtil.checkEnglish(this)){
            Crouton.makeText(this,getString(R.string.sdk_popup_register_fail_2),Style.ALERT).show();
        }else{
            Crouton.makeText(this,description, Style.ALERT).show();
        }

    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeAction, String response, String reply) {
        if (typeAction == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
            try {
                // This event is sent before the response is parsed, so it fires even when the body
                // is not valid JSON.
                Map<String, Object> eventValue = new HashMap<String, Object>();
                eventValue.put("af_complete_registration", 1);
                SDKManager.hitActivityAppsFlyer(this, "af_complete_registration", eventValue);

                JSONObject jObjectParam = new JSONObject(response);
                Common.showLog("Register Response:-----"+jObjectParam.toString());
                Bundle eventParam = new Bundle();
                eventParam.putString("accountName",jObjectParam.optString("accountName"));
                mFirebaseAnalytics.logEvent("REGISTER_ANDROID", eventParam);
                SDKManager.AnalyticsRegisterEvent(this,"vtc",VTCString.UTM);
                // FIRST_LOGIN stores the "accountName" value, while USER_NAME stores the value
                // under the key VTCString.ACCOUNTNAME.
                Common.getPreferenceUtil(this).setValueString(VTCString.FIRST_LOGIN,jObjectParam.optString("accountName"));
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME,jObjectParam.optString(VTCString.ACCOUNTNAME));
                Intent intent = new Intent();
                intent.putExtra("description",jObjectParam.optString("description"));
                intent.putExtra("accountName",jObjectParam.optString("accountName"));
                // The password returned is the locally typed value, not one read from the
                // response.
                intent.putExtra("password",password);
                setResult(RESULT_OK, intent);
                this.finish();
            } catch (JSONException e) {
                // On a parse failure the exception is logged, no result is set and the screen
                // stays open.
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        this.finish();
    }
}
