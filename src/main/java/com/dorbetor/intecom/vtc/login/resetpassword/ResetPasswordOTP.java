/*
 * Resets the password for the account in the "username" extra, by phone one-time code or by email,
 * as chosen by the "otptype" extra. onCreate reads both extras; initController creates the
 * VtcConnection with this activity as its listener, shows the fields for the chosen mode and at
 * once requests the OTP guide text. Confirm runs onClickConfirm and, if it passes, posts a JSON
 * body of account and device fields to the phone or email reset endpoint. Replies come back
 * through onPostExecuteSuccess or onPostExecuteError, keyed by TypeActionConnection, and a reset
 * result only shows a message while the screen stays open. The footer links end the screen with
 * RESULT_REGISTER or RESULT_LOGIN, which ResetPasswordType forwards up.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ResetPasswordOTP extends Activity implements View.OnClickListener, RequestListener {

    private LinearLayout loutOTP;
    private int width;
    private int height;
    /**
     * New password and its confirmation; they are shown and validated only in "Phone" mode.
     */
    private EditText password, confirmPassword;
    private TextView tvError;
    private TextView tvGuide;
    /**
     * Holds the one-time code in phone mode and the email address in email mode, where
     * initController swaps its hint.
     */
    private EditText otpCode;
    /**
     * Exactly "Phone" selects phone mode; any other value, such as "Email", selects email mode.
     */
    private String type = "";
    private String username = "";
    private VtcConnection vtcConnection;

    /**
     * True means the field is masked right now, so the next tap on its eye icon reveals it.
     */
    private boolean showPass = true;
    private boolean showConfirmPass = true;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_forget_password_otp);
        Bundle bundle = this.getIntent().getExtras();

        // No null check on bundle: the extras are expected from
        // ResetPasswordType.openResetPasswordOtp, which puts both keys.
        username = bundle.getString("username");
        type = bundle.getString("otptype");
        Common.showLog("Type-----" + type);
        Common.showLog(username);
        loutOTP = (LinearLayout) findViewById(R.id.lout_OTP_Container);
        Map<String, Integer> size = Common.getOrientation(this, loutOTP);


        // If the map is null, width and height keep their default of 0.
        if (size != null) {
            width = size.get("width");
            height = size.get("height");
        }

        initController();

    }

    private void initController() {
        // Must be created before initGetOtpGuide below, which sends through it, and it routes
        // every reply back to this activity.
        vtcConnection = new VtcConnection(this, this);


        RelativeLayout loutAccountName = (RelativeLayout) findViewById(R.id.lout_Account_Name);
        RelativeLayout loutCurentPassword = (RelativeLayout) findViewById(R.id.lout_Curent_Password2);
        RelativeLayout loutCurentPasswordConfirm = (RelativeLayout) findViewById(R.id.lout_Curent_Password);

        // Phone mode hides the account-name row and shows both password rows; email mode does the
        // reverse.
        if (type.equals("Phone")) {
            loutAccountName.setVisibility(View.GONE);
            loutCurentPassword.setVisibility(View.VISIBLE);
            loutCurentPasswordConfirm.setVisibility(View.VISIBLE);
        } else {
            loutAccountName.setVisibility(View.VISIBLE);
            loutCurentPassword.setVisibility(View.GONE);
            loutCurentPasswordConfirm.setVisibility(View.GONE);

        }

        TextView tvAccountName = (TextView) findViewById(R.id.tv_Account_Name);
        tvAccountName.setText(username);

        Button btnBack = (Button) findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        Button btnConfirm = (Button) findViewById(R.id.btn_Confirm);
        btnConfirm.setOnClickListener(this);

        ImageView showCurentPasswordIcon = (ImageView) findViewById(R.id.img_show_Current_Password);
        showCurentPasswordIcon.setOnClickListener(this);


        ImageView showCurentPasswordConfirmIcon = (ImageView) findViewById(R.id.img_show_Confirm_Password);
        showCurentPasswordConfirmIcon.setOnClickListener(this);

        TextView tvRegisterHeader = (TextView) findViewById(R.id.tv_Register_Footer);
        tvRegisterHeader.setOnClickListener(this);

        TextView tvLoginHeader = (TextView) findViewById(R.id.tv_Login_Footer);
        tvLoginHeader.setOnClickListener(this);

        RelativeLayout loutOtpCode = (RelativeLayout) findViewById(R.id.lout_OTP);
        tvError = (TextView) findViewById(R.id.tv_ErrorMsg);
        tvGuide = (TextView) findViewById(R.id.tv_Otp_Guide);
        TextView tvGuideVT = (TextView) findViewById(R.id.tv_Otp_Guide_VT);
        // tvGuide is assigned just above, so it is in place when the GET_OTP_GUIDE reply writes
        // into it.
        initGetOtpGuide();

        password = (EditText) findViewById(R.id.edit_New_Password);
        confirmPassword = (EditText) findViewById(R.id.edit_New_Password_Confirm);

        otpCode = (EditText) findViewById(R.id.edit_OTP_Code);
        // tvGuideVT stays hidden in both modes; in email mode loutOtpCode keeps its layout
        // visibility and only its hint changes.
        if (type.equals("Phone")) {
            loutOtpCode.setVisibility(View.VISIBLE);
            tvGuide.setVisibility(View.VISIBLE);
            tvGuideVT.setVisibility(View.GONE);
        } else {
            otpCode.setHint(getResources().getString(R.string.sdk_input_email_txt));
            tvGuide.setVisibility(View.GONE);
            tvGuideVT.setVisibility(View.GONE);
        }
    }


    /**
     * Opens a messaging app through an smsto: URI with the recipient and a prefilled body, leaving
     * the user to send it.
     */
    private void sendSMS(String number, String message) {
        Uri uri = Uri.parse("smsto:" + number);
        Intent it = new Intent(Intent.ACTION_SENDTO, uri);
        it.putExtra("sms_body", message);
        startActivity(it);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_Back) {
            finish();
        } else if (id == R.id.btn_Confirm) {
            // onClickConfirm shows its own message when a check fails, so a false result needs
            // nothing more here.
            if (onClickConfirm()) {
                if (type.equals("Phone")) {
                    // In phone mode the otpCode text is the secure code, sent with the new
                    // password.
                    initPhoneRequest(username, otpCode.getText().toString(), password.getText().toString());
                } else {
                    // In email mode the otpCode field holds the email address that is sent.
                    initEmailRequest(username, otpCode.getText().toString());

                }

            }
        } else if (id == R.id.img_show_Current_Password) {
            // Null transformation shows plain text; the shared PasswordTransformationMethod masks
            // it again.
            if (showPass) {
                password.setTransformationMethod(null);
                showPass = false;
            } else {
                password.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPass = true;
            }
        } else if (id == R.id.img_show_Confirm_Password) {
            if (showConfirmPass) {
                confirmPassword.setTransformationMethod(null);
                showConfirmPass = false;
            } else {
                confirmPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showConfirmPass = true;
            }
        } else if (id == R.id.tv_Register_Footer) {
            // Both footer links finish with a result code that ResetPasswordType passes on
            // unchanged.
            setResult(Util.RESULT_REGISTER);
            finish();
        } else if (id == R.id.tv_Login_Footer) {
            setResult(Util.RESULT_LOGIN);
            finish();
        }
    }

    /**
     * Checks run in order and stop at the first failure, which shows one message. Example: in
     * phone mode with "abc" and "abd" the mismatch message appears and the OTP field is never
     * checked. Email mode skips the three password checks.
     */
    private boolean onClickConfirm() {
        if (type.equals("Phone")) {
            if (password.getText().toString().isEmpty()) {
                LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_pass));
                return false;
            } else if (confirmPassword.getText().toString().isEmpty()) {
                LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_pass_confirm));
                return false;
            } else if (!String.valueOf(confirmPassword.getText()).equals(String.valueOf(password.getText()))) {
                LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_pass_incorrect));
                return false;
            }
        }
        // Same emptiness check for both modes, with a message that names the OTP or the email
        // field.
        if (otpCode.getText().toString().isEmpty()) {
            if (type.equals("Phone")) {
                LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_otp));
            } else {
                LanguageUtil.makeText(this, getString(R.string.sdk_reset_pw_otp_empty_email));
            }
            return false;
        } else {
            return true;

        }

    }

    /**
     * Reads the name from the intent extras again rather than from the username field.
     */
    private void initGetOtpGuide() {
        Bundle bundle = this.getIntent().getExtras();
        // The account name goes into the query URL-encoded; the GET_OTP_GUIDE reply fills tvGuide.
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE, "/sdk/config/getconfigsyntax?accountname=" + Uri.encode(bundle.getString("username")), false);
    }

    /**
     * Sends accountName and email with device and client fields from VTCString, plus utm from the
     * "url_install" preference, to /sdk/user/resetpassbyemail; the action tag decides which
     * callback branch handles the reply. A JSONException is only printed, so no request goes out
     * and the user sees no message.
     */
    public void initEmailRequest(String accountName, String email) {
        try {
            JSONObject object = new JSONObject();

            object.put("accountName", accountName);
            object.put("clientIp", VTCString.DEVICE_IP);
            object.put("email", email);
            object.put("manufacture", VTCString.DEVICE_MANUFACTURE);
            object.put("modelName", VTCString.DEVICE_MODEL_NAME);
            // Here the OS name is joined to Device.AndroidVersion with a space; the phone request
            // sends the bare VTCString value.
            object.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            object.put("operatingSystemVersion", VTCString.DEVICE_OPERATING_SYSTEM_VERSION);
            object.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            object.put("clientId", VTCString.CLIENT_ID);
            object.put("deviceToken", VTCString.DEVICE_TOKEN);
            object.put("deviceType", Util.API_DEVIDE_TYPE);
            object.put("adsId", VTCString.AdsID);
            object.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            object.put("gameVersion", VTCString.VERSION_NAME);
            object.put("sdkVersion", VTCString.SDK_VERSION);
            object.put("bundleId", this.getPackageName());
            object.put("direct", Util.DOWNLOAD_TYPE);
            Common.showLog("TYPE_ACTION_RESET_PASS_EMAIL" + object);
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_RESET_PASS_EMAIL, object, "/sdk/user/resetpassbyemail");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * Phone reset body: secureCode carries the one-time code and password the new password, posted
     * to /sdk/user/resetpassbyotp under TYPE_ACTION_RESET_PASS_PHONE; as in the email request, a
     * JSONException is only printed.
     */
    public void initPhoneRequest(String accountName, String secureCode, String newPassWord) {
        try {
            JSONObject object = new JSONObject();

            object.put("manufacture", VTCString.DEVICE_MANUFACTURE);
            object.put("modelName", VTCString.DEVICE_MODEL_NAME);
            object.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM);
            object.put("operatingSystemVersion", VTCString.DEVICE_OPERATING_SYSTEM_VERSION);
            object.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            object.put("clientId", VTCString.CLIENT_ID);
            object.put("deviceToken", VTCString.DEVICE_TOKEN);
            object.put("deviceType", Util.API_DEVIDE_TYPE);
            object.put("accountName", accountName);
            object.put("clientIp", VTCString.DEVICE_IP);
            object.put("secureCode", secureCode);
            // secureType is the fixed number 1 for every phone request.
            object.put("secureType", 1);
            object.put("password", newPassWord);
            object.put("adsId", VTCString.AdsID);
            // The email comes from the shared SDKManager.userModel, not from any field on this
            // screen.
            object.put("email", SDKManager.userModel.getEmail());
            object.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            object.put("gameVersion", VTCString.VERSION_NAME);
            object.put("sdkVersion", VTCString.SDK_VERSION);
            object.put("bundleId", this.getPackageName());
            object.put("direct", Util.DOWNLOAD_TYPE);

            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_RESET_PASS_PHONE, object, "/sdk/user/resetpassbyotp");

        } catch (JSONException e) {
            e.printStackTrace();
        }

    }


    @Override
    public void onPostExecuteError(TypeActionConnection typeAction, String errorCode, String message, String requestUrl, String requestData) {
        // Only the two reset actions show a failure: English locales get a generic failure string,
        // other locales the server's message.
        if (LanguageUtil.checkEnglish(this) && typeAction != TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE) {
            LanguageUtil.makeText(this, getString(R.string.sdk_popup_reset_password_fail));
        } else {
            // Reached for every action in non-English locales, and in English only for a
            // GET_OTP_GUIDE failure, which falls to default and shows nothing.
            switch (typeAction) {

                case TYPE_ACTION_RESET_PASS_EMAIL:
                    LanguageUtil.makeText(this, message);
                    break;

                case TYPE_ACTION_RESET_PASS_PHONE:
                    LanguageUtil.makeText(this, message);
                    break;

                default:
                    break;
            }
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeAction, String data, String reply) {
        JSONArray json;
        switch (typeAction) {
            case TYPE_ACTION_RESET_PASS_EMAIL:
                Crouton.makeText(this, getString(R.string.sdk_popup_reset_password_success), Style.CONFIRM).show();
                break;

            case TYPE_ACTION_RESET_PASS_PHONE:
                Crouton.makeText(this, getString(R.string.sdk_popup_reset_password_success), Style.CONFIRM).show();
                break;

            case TYPE_ACTION_GET_OTP_GUIDE:
                try {
                    // The guide reply is expected to be a JSON array whose first element holds
                    // "configValue".
                    json = new JSONArray(data);
                    // JSONArray.get(0) on an empty array throws JSONException, which is caught
                    // below and leaves the guide text unchanged.
                    JSONObject obj = new JSONObject(json.get(0).toString());
                    // optString returns an empty string when the key is absent, which clears the
                    // guide.
                    String otpGuide = obj.optString("configValue");
                    // The value is rendered as HTML, so markup in it is shown as formatted text.
                    tvGuide.setText(Html.fromHtml(otpGuide));
                } catch (JSONException e) {
                    e.printStackTrace();
                }

                break;

            default:
                break;
        }
    }

    @Override
    public void onBackPressed() {
        // No setResult, so the caller gets the default RESULT_CANCELED, which ResetPasswordType
        // ignores and stays open.
        finish();
    }
}
