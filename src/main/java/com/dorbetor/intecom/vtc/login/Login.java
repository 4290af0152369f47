/*
 * Runs the login screen for the SDK: a username/password form, optional Facebook and Google
 * buttons, and links to register, change-password and reset-password screens. Each login path
 * builds a parameter map, sends it through vtcConnection, and gets its answer back in
 * onPostExecuteSuccess or onPostExecuteError, tagged with a TypeActionConnection value. On success
 * the token, account name, account id and authen type go into preferences, initCallBack fills
 * SDKManager.userModel, and the activity finishes with RESULT_OK. Child screens are started with
 * startActivityForResult, and onActivityResult routes their results back into these login paths.
 * The fields socialType and accesToken carry the current provider and token across these round
 * trips, so an OTP or username retry can resend the same social login.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.squareup.okhttp.Callback;
import com.squareup.okhttp.FormEncodingBuilder;
import com.squareup.okhttp.OkHttpClient;
import com.squareup.okhttp.Request;
import com.squareup.okhttp.RequestBody;
import com.squareup.okhttp.Response;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.dialog.DLInputUser;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.changepassword.ChangePassword;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Language;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * The activity is its own click listener for every button and link. It also implements
 * RequestListener and passes itself to VtcConnection, so server replies for all four request kinds
 * come back to onPostExecuteSuccess and onPostExecuteError.
 */
public class Login extends Activity implements View.OnClickListener,
        RequestListener {
    private Context context;
    private TextView tvErrorMsg, tvRegister, tvForgetPassword, tvChuaCoTK, tvHoac;
    private EditText txtUserName, txtPassword;
    private CheckBox checkboxSavePass;
    private Button btnLogin;
    private Button btnFacebook;
    private Button btnGoogle;
    private String[] valuesUserName = {""};
    /**
     * True while the password field is masked. Each tap on img_Password flips it and swaps the
     * transformation method, so the flag and the field's look stay in step.
     */
    private boolean showPass = true;
    private CallbackManager callbackManager;
    /**
     * Request code for the Google sign-in intent. onActivityResult tests it before looking at
     * resultCode, so a Google result is handled whether or not it reports RESULT_OK.
     */
    private static final int RC_SIGN_IN = 0;
    private boolean mIntentInProgress;
    private LinearLayout loutLoginHome, lout_container_view;
    private int width, height;
    public static String token_google = "";
    public  static String id_google = "";
    public  static String email_google = "";
    /**
     * Built again on every Google button press in signInGoogle, and used only to get the sign-in
     * intent and to connect.
     */
    private GoogleApiClient mGoogleApiClient = null;
    /**
     * Set to 1 when initGetLogin sends first_login=1. A successful password login then removes the
     * FIRST_LOGIN preference and resets this to 0.
     */
    private int firstLogin = 0;
    /**
     * Login kind in this file: "0" for password, "2" for Google, "3" for Facebook. It is read when
     * an OTP result returns, to choose which request to resend, and it is passed to the username
     * dialog after -500 or -501.
     */
    String socialType = "0";
    /**
     * Last social token, set by Facebook success, the Google token exchange or a register result.
     * onPostExecuteError hands it to DLInputUser so the retry can reuse it.
     */
    String accesToken;
    private VtcConnection vtcConnection;
    private FirebaseAnalytics mFirebaseAnalytics;
    private Spinner spLanguage;
    /**
     * True only after the user accepts DLInputUser. The next Facebook or Google success then sends
     * a registration-complete tracking event and clears the flag. Starting either social sign-in
     * also clears it.
     */
    private boolean showInputUserDialog = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built first, because every login method sends through it and it reports back to this
        // activity's listener methods.
        vtcConnection = new VtcConnection(this, this);
        // Kept so the progress dialog and the Facebook callback toasts have a Context to use from
        // inside anonymous classes.
        context = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        // Both outcomes of the saved-token check show the login form through initShowLogin.
        // initAutoLogin is not reached from here.
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN).isEmpty() && Util.FLAG_REGISTER != 1) {
            initShowLogin();
        } else {
            initShowLogin();
        }
    }

    /**
     * Sends an auto-login request. The username, token and build details go into the URL query
     * through urlEncodeUTF8, and the JSON body goes to onExcuteProcess along with the token as a
     * Bearer header value. The reply comes back as TYPE_ACTION_AUTO_LOGIN. Precondition: the
     * ACCOUNT_ID preference must hold a decimal integer, because Integer.valueOf throws
     * NumberFormatException otherwise and only JSONException is caught here.
     */
    public void initAutoLogin(String username, String access_token) {

        Map<String, String> data = new HashMap<String, String>();
        data.put("username", username);
        data.put("access_token", access_token );
        data.put("sdk_version", VTCString.SDK_VERSION);
        data.put("bundle_id", this.getPackageName());
        data.put("direct",String.valueOf(Util.DOWNLOAD_TYPE));

        JSONObject params = new JSONObject();
        try {
            params.put("accountId", Integer.valueOf(Common.getPreferenceUtil(this).getValueString(VTCString.ACCOUNT_ID)));
            params.put("clientId", VTCString.CLIENT_ID);
            params.put("clientSecret", VTCString.CLIENT_SECRET);
            params.put("serviceId", "100000");
            params.put("authenType", "0");
            params.put("modelName", Device.Model);
            params.put("manufacture", Device.Manufacturer);
            params.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            params.put("operatingSystemVersion", Device.AndroidVersion);
            params.put("campaign", "");
            params.put("medium", "");
            params.put("source", "");
            // With org.json, put with a null value removes the key, so "agency" does not appear in
            // the JSON body at all.
            params.put("agency", null);
            params.put("deviceType", VTCString.DEVICE_TYPE);
            params.put("deviceToken", VTCString.DEVICE_TOKEN);
            params.put("hitType", "event");
            params.put("eventCategory", "authen");
            params.put("eventAction", "Login");
            params.put("eventLabel", "vtc");
            params.put("oauthSystemId", "3");
            params.put("clientIp", VTCString.DEVICE_IP);
            params.put("gaTrackingId", VTCString.GA_ID);
            params.put("gaClientId", VTCString.GA_CLIENT_ID);
            params.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
            params.put("version", VTCString.VERSION_NAME);
            params.put("adsId", VTCString.AdsID);
            params.put("accountName", username);
            params.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            params.put("gameVersion", VTCString.VERSION_NAME);
            params.put("sdkVersion", VTCString.SDK_VERSION);
            params.put("bundleId", this.getPackageName());
            // The body gets DOWNLOAD_TYPE as a number, while the query map above gets the same
            // value as a string.
            params.put("direct",Util.DOWNLOAD_TYPE);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        Common.showLog("Auto Login:" + params);
        // The "Bearer " prefix is added only after the username and raw token are in the query
        // map. So the query carries the bare token and only the last argument carries the prefixed
        // form.
        access_token = "Bearer " + access_token;
        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_AUTO_LOGIN, "/sdk/account/autologin" + VtcHttpConnection.urlEncodeUTF8(data), params, true, true, access_token);
    }

    /**
     * Binds every view of the login layout and fills the form from preferences. It must run right
     * after setContentView, since each call to initShowLogin creates new view objects that these
     * fields must point to again.
     */
    private void initController() {
        lout_container_view = (LinearLayout)findViewById(R.id.lout_container_view);

        checkboxSavePass = (CheckBox) findViewById(R.id.checkBox_SavePassword);
        checkboxSavePass
                .setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                    public void onCheckedChanged(CompoundButton buttonView,
                                                 boolean isChecked) {
                        if (isChecked) {
                            checkboxSavePass.setTextColor(Color.BLACK);
                        } else {
                            checkboxSavePass.setTextColor(Color.GRAY);
                        }

                    }
                });

        txtUserName = (EditText) findViewById(R.id.txt_UserName);
        /*kiểm tra lần đầu nếu không có username*/
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME)
                .isEmpty()) {
            // A stored username equal to the text "null" is treated like no username, so the field
            // starts empty.
            if (Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME).equals("null")) {
                txtUserName.setText("");
            } else {
                txtUserName.setText(Common.getPreferenceUtil(this).getValueString(
                        VTCString.USER_NAME));
            }
        } else {
            txtUserName.setText("");
        }

        txtPassword = (EditText) findViewById(R.id.txt_Password);
        // Gaining focus wipes the field and the stored password hash. After that, initGetLogin
        // finds the preference empty and hashes whatever the user types, instead of reusing the
        // old hash.
        txtPassword.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            public void onFocusChange(View v, boolean hasFocus) {
                if (hasFocus) {
                    txtPassword.setText("");
                    Common.getPreferenceUtil(Login.this).removeValueString(VTCString.PASSWORD);
                }
            }
        });
        /*kiểm tra pass*/
        if (!Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty() && !Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {

            if (Common.getPreferenceUtil(this).getValueString(
                    VTCString.PASSWORD).equals("null")) {
                txtPassword.setText("");
                checkboxSavePass.setChecked(false);
            } else {
                // placeholder text while a hashed password is stored
                txtPassword.setText("11111111");
                checkboxSavePass.setChecked(true);
            }
        } else {
            txtPassword.setText("");
            checkboxSavePass.setChecked(false);
        }

        try {
            // Reads the app's versionName for the version label below. If the package lookup
            // fails, CODE_VERSION keeps its previous value.
            Util.CODE_VERSION = getPackageManager().getPackageInfo(
                    getPackageName(), 0).versionName;

            Common.showLog("Version Code: " + Util.CODE_VERSION);

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        TextView tv_SdkVersion = (TextView) findViewById(R.id.tv_SdkVersion);
        TextView tv_GameVersion = (TextView) findViewById(R.id.tv_GameVersion);

        //set version cho game and sdk lên form
        tv_SdkVersion
                .setText(getResources().getString(R.string.sdk_sdk_version_title)
                        + VTCString.SDK_VERSION);
        tv_GameVersion
                .setText(getResources().getString(R.string.sdk_game_version_title)
                        + Util.CODE_VERSION);

        tvRegister = (TextView) findViewById(R.id.tv_Register);
        tvRegister.setOnClickListener(this);

        TextView tvChangePass = (TextView) findViewById(R.id.tv_Change_Password);
        tvChangePass.setOnClickListener(this);

        tvForgetPassword = (TextView) findViewById(R.id.tv_ResetPassword);
        tvForgetPassword.setOnClickListener(this);

        ImageView imgShow = (ImageView) findViewById(R.id.img_Password);
        imgShow.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.btn_Login);
        btnLogin.setOnClickListener(this);

        btnFacebook = (Button) findViewById(R.id.btn_LoginFacebook);
        btnFacebook.setOnClickListener(this);
        // The Facebook and Google buttons are shown only when their Util flag is 1. Any other
        // value hides them with GONE, so they take no layout space.
        if (Util.SHOW_FB_BTN == 1) {
            btnFacebook.setVisibility(View.VISIBLE);
        } else {
            btnFacebook.setVisibility(View.GONE);
        }
        btnGoogle = (Button) findViewById(R.id.btn_LoginGoogle);
        btnGoogle.setOnClickListener(this);
        if (Util.SHOW_GG_BTN == 1) {
            btnGoogle.setVisibility(View.VISIBLE);
        } else {
            btnGoogle.setVisibility(View.GONE);
        }

        tvErrorMsg = (TextView) findViewById(R.id.tv_ErrorMsg);

        // A pending register request opens Register at once and sets the flag back to 0, so it
        // happens only once. On that path the language spinner, tvChuaCoTK and tvHoac are not set
        // up.
        if (Util.FLAG_REGISTER == 1) {
            Intent it = new Intent(this, Register.class);
            startActivityForResult(it, Util.REQUEST_CODE_REGISTER);
            Util.FLAG_REGISTER = 0;
        } else {
            initSpinnerLanguage();
        }
    }

    /**
     * Completes a successful login. It parses the account JSON, logs a LOGIN_ANDROID analytics
     * event and an af_login tracking event, copies the fields into SDKManager.userModel, then sets
     * RESULT_OK and finishes. If the JSON does not parse, none of this runs and the activity stays
     * open. Missing fields become "" through optString, or 0 for userStatus.
     */
    private void initCallBack(String response_data) {
        Common.showLog("initCallBack:----" + response_data);
        try {
            JSONObject responseObj = new JSONObject(response_data);

            Bundle params = new Bundle();
            params.putString("accountId", responseObj.optString("accountId"));
            params.putString("accountName", responseObj.optString("accountName"));
            params.putString("email", responseObj.optString("email"));
            mFirebaseAnalytics.logEvent("LOGIN_ANDROID", params);

            Map<String, Object> eventValue = new HashMap<>();
            eventValue.put("af_login", responseObj.optString("accountId"));
            SDKManager.hitActivityAppsFlyer(this, "af_login", eventValue);

            //saveInfoUser
            SDKManager.userModel.setAccessToken(responseObj.optString("accessToken"));
            SDKManager.userModel.setBillingAccessToken(responseObj.optString("billingAccessToken"));
            SDKManager.userModel.setExpiration(responseObj.optString("expiration"));
            SDKManager.userModel.setAccountId(responseObj.optString("accountId"));
            SDKManager.userModel.setAccountName(responseObj.optString("accountName"));
            SDKManager.userModel.setEmail(responseObj.optString("email"));
            SDKManager.userModel.setMobile(responseObj.optString("mobile"));
            SDKManager.userModel.setUserStatus(responseObj.optInt("userStatus"));
            SDKManager.userModel.setAvatarUrl(responseObj.optString("avatarUrl"));
            SDKManager.userModel.setGameVersion(responseObj.optString("gameVersion"));

            // The push call has its own catch-all. A failure there is only printed and does not
            // stop setResult and finish below.
            try {
                SDKManager.pushContent(responseObj.optString("accountName"), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }

            // No data Intent is attached to the result. The caller reads the logged-in account
            // from SDKManager.userModel.
            setResult(RESULT_OK);
            finish();

        } catch (JSONException e) {
            e.printStackTrace();
        }


    }

    /**
     * Replaces the whole view tree with the login layout and binds it again. It is called from
     * onCreate, after a cancelled re-login, and after an auto-login error, so the form always
     * reflects the current preferences.
     */
    private void initShowLogin() {
        Common.showLog("initShowLogin");

        setContentView(R.layout.sdk_ui_login_current);

        loutLoginHome = (LinearLayout) findViewById(R.id.lout_Container);
        initController();

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.tv_Register) {
            // The register link opens RegisterNew, while a pending register request in
            // initController opens Register. Both return under REQUEST_CODE_REGISTER.
            Intent it = new Intent(this, RegisterNew.class);
            startActivityForResult(it, Util.REQUEST_CODE_REGISTER);

        } else if (id == R.id.tv_Change_Password) {
            Intent itChangePw = new Intent(this, ChangePassword.class);
            startActivityForResult(itChangePw, Util.REQUEST_CODE_CHANGE_PASSWORD);

        } else if (id == R.id.btn_Login) {
            if (checkLoginInput()) {
                Log.e("TAG", "user: " + getUsername());
                // The first password attempt carries no secure type or code. They are supplied
                // only when the OTP screen sends its result back.
                initGetLogin(getUsername(), getPassword(), null, null);

            }
        } else if (id == R.id.btn_LoginFacebook) {
            // Facebook login starts only if an app id is set. Any existing Facebook token is
            // logged out first, so the SDK shows a new login and returns a new token.
            if (VTCString.FACEBOOK_APP_ID != null
                    && !VTCString.FACEBOOK_APP_ID.isEmpty()) {
                if (AccessToken.getCurrentAccessToken() != null) {
                    LoginManager.getInstance().logOut();
                }
                onFblogin();
            }
        } else if (id == R.id.btn_LoginGoogle) {
            if (VTCString.GOOGLE_CLIENT_ID != null
                    && !VTCString.GOOGLE_CLIENT_ID.isEmpty()) {
                signInGoogle();

            }
        } else if (id == R.id.img_Password) {
            // Setting a null transformation method shows plain text, and
            // PasswordTransformationMethod masks it again.
            if (showPass) {
                txtPassword.setTransformationMethod(null);
                showPass = false;
            } else {
                txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPass = true;
            }
        } else if (id == R.id.tv_ResetPassword) {
            Intent it1 = new Intent(this, ResetPassword.class);
            startActivityForResult(it1, Util.REQUEST_CODE_RESET_PASSWORD);
        }
    }

    /**
     * Routes every child-screen result. The Google check comes first and is separate, then
     * resultCode picks the branch: RESULT_OK runs the per-request switch, RESULT_REGISTER can open
     * registration, RESULT_CANCELED handles a re-login logout, and RESULT_FIRST_USER starts a
     * social login chosen on the register screen.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        Common.showLog("onActivityResult");
        Common.showLog("requestCode: " + requestCode + "----resultCode: " + resultCode);

        if (requestCode == RC_SIGN_IN) {

            // A null sign-in result ends handling here, so the resultCode branches below are
            // skipped for that call.
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                return;
            }
            handleSignInGoogleResult(result);

        }
        if (resultCode == RESULT_OK) {
            // The Facebook SDK gets the result only on RESULT_OK and only after onFblogin has
            // created callbackManager. Before that it is null and nothing is forwarded.
            if (callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);

            switch (requestCode) {
                case Util.REQUEST_CODE_REGISTER:
                    if (data != null && data.hasExtra("jsonUser")) {
                        // registered and signed in by RegisterNew
                        setResult(RESULT_OK);
                        finish();
                    } else if (data != null) {

                        // Without jsonUser, the register screen sent back credentials. They fill
                        // the form, and the stored hash is removed so the next login hashes this
                        // password. Precondition: the extras must exist and include description,
                        // since toString is called on it.
                        String user = String.valueOf(data.getExtras().get("accountName"));
                        String pass = String.valueOf(data.getExtras().get("password"));
                        txtUserName.setText(user);
                        txtPassword.setText(pass);

                        Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);

                        Crouton.makeText(this, data.getExtras().get("description").toString(), Style.CONFIRM).show();

                    }
                    break;
                case Util.REQUEST_CODE_CHANGE_PASSWORD:
                    Crouton.makeText(this, getString(R.string.sdk_popup_change_pass_success), Style.CONFIRM).show();
                    break;
                case Util.REQUEST_CODE_RESET_PASSWORD:
                    Crouton.makeText(this,getString(R.string.sdk_popup_forget_pass_success),Style.CONFIRM).show();
                    break;
                case Util.REQUEST_CODE_RELOGIN:
                    Common.showLog("REQUEST_CODE_RELOGIN");
                    // ReLogin returns the auto-login reply under responseData. Its "info" object
                    // is what initCallBack parses to complete the login, so that object must be
                    // present.
                    String data_response = data.getExtras().getString("responseData");
                    try {
                        JSONObject responseObj = new JSONObject(data_response);
                        JSONObject infoObj = responseObj.optJSONObject("info");
                        String info = infoObj.toString();
                        initCallBack(info);
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    break;
                case Util.REQUEST_CODE_LOGIN_OTP:
                    //Use TOTP
                    String secureCode = String.valueOf(data.getExtras().get(VTCString.SECURE_CODE));
                    // Example: with socialType "3", the Facebook login is resent using the token
                    // saved in the ACCESS_TOKEN preference, auto_authen "1", and the returned
                    // secure type and code. With "0", the password login is resent using the
                    // current form values.
                    String secureType = String.valueOf(data.getExtras().get(VTCString.SECURE_TYPE));
                    Common.showLog("socialType:" + socialType);
                    if (socialType.equals("3")) {
                        initHandleLoginSocial(Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN), "", "3", "1", secureType, secureCode);
                    } else if (socialType.equals("2")) {
                        initHandleLoginSocial(Common.getPreferenceUtil(this).getValueString(VTCString.ACCESS_TOKEN), "", "2", "1", secureType, secureCode);
                    } else {
                        //Use OTP
                        initGetLogin(getUsername(), getPassword(), secureType, secureCode);
                    }
                    break;
            }
        }
        else if (resultCode == Util.RESULT_REGISTER) {
            // A reset-password screen that returns RESULT_REGISTER leads on to RegisterNew. Its
            // result comes back here under REQUEST_CODE_REGISTER.
            if (requestCode == Util.REQUEST_CODE_RESET_PASSWORD) {
                Intent it = new Intent(this, RegisterNew.class);
                startActivityForResult(it, Util.REQUEST_CODE_REGISTER);
            }
        }
        else if (resultCode == RESULT_CANCELED) {
            //logout from re-login dialog
            if (requestCode == Util.REQUEST_CODE_RELOGIN) {
                Common.showLog("REQUEST_CODE_RELOGIN");
                // All five saved login preferences are removed before the form is rebuilt, so
                // initController then shows empty username and password fields and an unticked
                // box.
                Common.getPreferenceUtil(this).removeValueString(VTCString.ACCESS_TOKEN);
                Common.getPreferenceUtil(this).removeValueString(VTCString.USER_NAME);
                Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
                Common.getPreferenceUtil(this).removeValueString(VTCString.AUTHEN_TYPE);
                Common.getPreferenceUtil(this).removeValueString(VTCString.ACCOUNT_ID);

                initShowLogin();
            }
        }
        // social login result returned by the register screen
        else if (resultCode == RESULT_FIRST_USER) {
            if (requestCode == Util.REQUEST_CODE_REGISTER) {
                if (data != null) {
                    // The token and type are stored in fields as well as sent. This lets a later
                    // -500, -501 or OTP retry in onPostExecuteError or onActivityResult reuse
                    // them.
                    accesToken = String.valueOf(data.getExtras().get("accesToken"));
                    socialType = String.valueOf(data.getExtras().get("socialType"));
                    String authenType = String.valueOf(data.getExtras().get("authenLogin"));
                    initHandleLoginSocial(accesToken, "", socialType, authenType);
                }
            }
        }

    }

    /**
     * Starts Google sign-in. It asks for email, profile, id token and a server auth code for
     * GOOGLE_CLIENT_ID, and launches the picker under RC_SIGN_IN. The chain goes on in
     * handleSignInGoogleResult, then getAccessTokenGG, then initHandleLoginSocial with "2".
     */
    private void signInGoogle() {
        showInputUserDialog = false;
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(VTCString.GOOGLE_CLIENT_ID)
                .requestServerAuthCode(VTCString.GOOGLE_CLIENT_ID, false)
                .build();
        Common.showLog("VTCString.GOOGLE_CLIENT_ID:" + VTCString.GOOGLE_CLIENT_ID);
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API)
                .addScope(new Scope("profile"))
                .build();


        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
        // The progress dialog opens while the picker is shown. It is closed by a failed result in
        // handleSignInGoogleResult or when the token response arrives.
        initShowDialogProcess();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);


    }

    /**
     * On success the account's server auth code goes to getAccessTokenGG. A successful result with
     * no account shows the fail alert and returns. A failed result closes the progress dialog
     * first and logs the status.
     */
    private void handleSignInGoogleResult(GoogleSignInResult result) {
        if (result.isSuccess()) {

            Common.showLog("Google:isSuccess:" + result.isSuccess());
            if (result.getSignInAccount() == null) {
                Crouton.makeText(this, getString(R.string.sdk_popup_login_fail), Style.ALERT).show();
                return;
            }
            GoogleSignInAccount account = result.getSignInAccount();
            getAccessTokenGG(account.getServerAuthCode());
        } else {
            initCloseDialogProcess();
            Common.showLog("Login failed:handleSignInResult:" + result.getStatus());
            Crouton.makeText(this, getString(R.string.sdk_popup_login_fail), Style.ALERT).show();

        }

    }

    /**
     * Returns the Context saved in onCreate. It is null before onCreate runs, which
     * initShowDialogProcess checks for.
     */
    protected Context getContext() {
        return context;
    }

    /**
     * The one progress dialog currently shown, or null. Both dialog helpers read and replace it.
     */
    private ProgressDialog progress;

    /**
     * Dismisses any dialog still open before showing a new one, so only one progress dialog is
     * held at a time. It does nothing if no Context has been set yet.
     */
    private void initShowDialogProcess() {
        if (getContext() == null)
            return;
        initCloseDialogProcess();
        progress = ProgressDialog.show(
                getContext(),
                getContext().getResources().getString(
                        R.string.sdk_dialog_message_title),
                getContext().getResources().getString(
                        R.string.sdk_dialog_process_txt), true);
    }

    /**
     * Setting the field to null after dismiss makes a second call do nothing.
     */
    private void initCloseDialogProcess() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    /**
     * The username is trimmed but the password is not. Example: a password of three spaces passes
     * this check, then getPassword trims it to "", so initGetLogin sends an empty password when no
     * hash is stored.
     */
    private boolean checkLoginInput() {

        String user = txtUserName.getText().toString().trim();
        String pass = txtPassword.getText().toString();

        if (user.equals("") || pass.equals("")) {
            Crouton.makeText(this, getString(R.string.sdk_login_error_user_or_pass), Style.ALERT).show();
            return false;
        } else {
            return true;
        }
    }

    /**
     * Creates a new CallbackManager, starts Facebook login with no read permissions, and registers
     * the callback. The callback fires once onActivityResult passes the result to callbackManager.
     */
    private void onFblogin() {
        showInputUserDialog = false;
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.<String>emptyList());

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        // The Facebook token is stored in accesToken and socialType is set to "3"
                        // before sending. It is sent with an empty username and auto_authen "1",
                        // and the server can answer -500 or -501, which opens the username dialog.
                        String accessToken = loginResult.getAccessToken().getToken();
                        accesToken = accessToken;
                        socialType = "3";
                        initHandleLoginSocial(accessToken, "", "3", "1");


                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(context, "Login attempt canceled.", Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Log.e("mytag", "Login Unsuccess:" + e.toString());
                        Common.showLog("Login Unsuccess:" + e.toString());
                        Toast.makeText(context, e.toString(), Toast.LENGTH_SHORT).show();

                    }
                });
    }

    /**
     * First social attempt, with no secure type or code. The OTP path calls the six-argument form
     * directly.
     */
    private void initHandleLoginSocial(String accessToken, String username, String oauthSystem, String autoAuthen) {
        initHandleLoginSocial(accessToken, username, oauthSystem, autoAuthen, null, null);
    }

    /**
     * Builds the social login query. event_label is "fb" for "3" and "google" for every other
     * value. Only oauthSystem "3" or "2" actually sends a request, as TYPE_ACTION_LOGIN_FB or
     * TYPE_ACTION_LOGIN_GOOGLE. Any other value builds the map and then sends nothing.
     */
    private void initHandleLoginSocial(String accessToken, String username, String oauthSystem, String autoAuthen, String secureType, String secureCode) {
        Common.showLog("Token:" + accessToken + "-----username:" + username + "------oauthSystem:" + oauthSystem + "----------autoAuthen:" + autoAuthen + "-------secureType:" + secureType + "---------secureCode:" + secureCode);
        String eventLabel = "";
        if (oauthSystem.equals("3")) {
            eventLabel = "fb";
        } else {
            eventLabel = "google";
        }

        Map<String, String> data = new HashMap<>();
        data.put("client_id", VTCString.CLIENT_ID);
        data.put("client_secret", VTCString.CLIENT_SECRET);
        data.put("grant_type", "password");
        data.put("service_id", "100000");
        data.put("auto_authen", autoAuthen);
        data.put("authen_social", "1");
        data.put("manufacture", Device.Manufacturer);
        data.put("model_name", Device.Model);
        data.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " "
                + Device.AndroidVersion);
        data.put("operating_system_version", Device.AndroidVersion);
        data.put("campaign", "");
        data.put("medium", "");
        data.put("source", "");
        data.put("agency", null);
        data.put("device_type", VTCString.DEVICE_TYPE);
        data.put("device_token", VTCString.DEVICE_TOKEN);
        data.put("hit_type", "event");
        data.put("event_category", "authen");
        data.put("event_action", "Login");
        data.put("event_label", eventLabel);
        data.put("access_token", accessToken);
        data.put("username", username);
        data.put("oauth_system_id", oauthSystem);
        data.put("client_ip", VTCString.DEVICE_IP);
        data.put("gatracking_id", VTCString.GA_ID);
        data.put("gaclient_id", VTCString.GA_CLIENT_ID);
        data.put("secure_type", secureType);
        data.put("secure_code", secureCode);
        data.put("game_version", VTCString.VERSION_NAME);
        data.put("ads_id",VTCString.AdsID);
        // The email comes from SDKManager.userModel, so it holds whatever an earlier initCallBack
        // stored, or the model's current value if there has been no login yet.
        data.put("email",SDKManager.userModel.getEmail());
        data.put("sdk_version", VTCString.SDK_VERSION);
        data.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
        data.put("bundle_id", this.getPackageName());
        data.put("direct",String.valueOf(Util.DOWNLOAD_TYPE));

        if (oauthSystem.equals("3")) {
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN_FB, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(data));
        } else if (oauthSystem.equals("2")) {
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN_GOOGLE, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(data));
        }
    }

    /**
     * Sends a password login as TYPE_ACTION_LOGIN. Example: with no stored hash and typed text
     * "abc", md5("abc") is sent. With a stored hash, that hash is sent whatever the field holds.
     * With no stored hash and typed text "" or "null", an empty password is sent.
     */
    private void initGetLogin(String username, String typedPassword, String secureType, String secureCode) {
        String pass = "";

        // a stored password is already hashed; otherwise hash the typed one
        if (Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty() || Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("")) {
            if (typedPassword.equals("") || typedPassword.equals("null")) {
                pass = "";
            } else {
                pass = HashUtil.md5(typedPassword);
            }
        } else {
            pass = Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD);
        }
        Common.showLog("1111111111111111111111111111: " + Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD));

        Map<String, String> data = new HashMap<>();
        data.put("username", username);
        data.put("password", pass);
        data.put("client_id", VTCString.CLIENT_ID);
        data.put("client_secret", VTCString.CLIENT_SECRET);
        data.put("grant_type", "password");
        data.put("service_id", "100000");
        data.put("authen_type", "0");
        data.put("model_name", Device.Model);
        data.put("manufacture", Device.Manufacturer);
        data.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " "
                + Device.AndroidVersion);
        data.put("operating_system_version", Device.AndroidVersion);
        data.put("campaign", "");
        data.put("medium", "");
        data.put("source", "");
        data.put("agency", null);
        data.put("device_type", VTCString.DEVICE_TYPE);
        data.put("device_token", VTCString.DEVICE_TOKEN);
        data.put("hit_type", "event");
        data.put("event_category", "authen");
        data.put("event_action", "Login");
        data.put("event_label", "vtc");
        data.put("oauth_system_id", "3");
        data.put("client_ip", VTCString.DEVICE_IP);
        data.put("gatracking_id", VTCString.GA_ID);
        data.put("gaclient_id", VTCString.GA_CLIENT_ID);
        data.put("secure_type", secureType);
        data.put("secure_code", secureCode);
        data.put("game_version", VTCString.VERSION_NAME);
        data.put("ads_id",VTCString.AdsID);
        data.put("email",SDKManager.userModel.getEmail());
        data.put("sdk_version", VTCString.SDK_VERSION);
        data.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
        data.put("bundle_id", this.getPackageName());
        data.put("direct",String.valueOf(Util.DOWNLOAD_TYPE));

        // When the FIRST_LOGIN preference names this same username, the request carries
        // first_login=1 and firstLogin is set. A later success clears the preference, so only one
        // login sends the flag.
        if (Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN) != "" && Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN).equals(username)) {
            data.put("first_login", "1");
            Common.showLog("first_login");
            firstLogin = 1;
        }

        Common.showLog("Login VTC:" + data);


        vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN, "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(data));
    }

    /**
     * Returns "" when initController has not bound the field yet, so a callback that arrives
     * earlier cannot throw here.
     */
    private String getUsername() {
        if (txtUserName == null) return "";
        return txtUserName.getText().toString().trim();
    }

    /**
     * Unlike checkLoginInput, this trims the password. So the value hashed and sent has no
     * surrounding spaces.
     */
    private String getPassword() {
        if (txtPassword == null) return "";
        return txtPassword.getText().toString().trim();
    }

    /**
     * Shows DLInputUser so the user can supply a username for a social account the server could
     * not match. Accepting resends the social login with that name and auto_authen "0", and sets
     * showInputUserDialog so the next success records a completed registration.
     */
    private void showInputUserDialog(String socialType, String accessToken) {

        DLInputUser dialog = new DLInputUser(this, socialType, accessToken);
        dialog.setOnClickAccept(new DLInputUser.onClickAccept() {
            @Override
            public void onClick(String userName, String socialType, String accessToken) {
                initHandleLoginSocial(accessToken, userName, socialType, "0");
                Common.showLog("Click Ok");
                showInputUserDialog = true;
            }
        });
        dialog.show();
    }

    /**
     * A social error of -500 or -501 opens the username dialog, and -1000 opens the OTP screen for
     * both social and password logins. An auto-login error rebuilds the form and returns without
     * an alert. Every other case, including those that just opened a dialog or the OTP screen,
     * falls through to the alert below.
     */
    @Override
    public void onPostExecuteError(TypeActionConnection actionConnection, String errorCode, String message, String url, String requestData) {
        Common.showLog("ErrorCode-----" + errorCode);
        Common.showLog("Msg-----" + message);
        Common.showLog("Info-----" + url);

        if (actionConnection == TypeActionConnection.TYPE_ACTION_LOGIN_FB || actionConnection == TypeActionConnection.TYPE_ACTION_LOGIN_GOOGLE) {

            if (errorCode.equals("-500")) {
                showInputUserDialog(socialType, accesToken);
            } else if (errorCode.equals("-501")) {
                showInputUserDialog(socialType, accesToken);
            } else if (errorCode.equals("-1000")) {
                //TO open TOTP dialog
                callTOTPScreen();
            }

        } else if (actionConnection == TypeActionConnection.TYPE_ACTION_LOGIN) {
            if (errorCode.equals("-1000")) {
                //TO open TOTP dialog
                callTOTPScreen();
            }
        } else if (actionConnection == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
            if (!message.equals("") && !message.equals("null")) {
                initShowLogin();
            } else {
                initShowLogin();
            }
            return;
        }
        // An English UI always shows the fixed failure string. Otherwise the server's message is
        // shown. An empty message, or the text "null", shows the generic error string in either
        // language.
        if (!message.equals("") && !message.equals("null")) {
            if (LanguageUtil.checkEnglish(this)) {
                // khi EN
                Crouton.makeText(this, getString(R.string.sdk_popup_login_fail_2), Style.ALERT).show();
            } else {
                // khi VI
                Crouton.makeText(this, message, Style.ALERT).show();
            }
        } else {
            Crouton.makeText(this, getResources().getString(R.string.sdk_error_message), Style.ALERT).show();
        }


    }

    /**
     * LoginOtp returns its secure code and type under REQUEST_CODE_LOGIN_OTP. onActivityResult
     * then resends the login chosen by socialType.
     */
    private void callTOTPScreen() {
        Intent intent = new Intent(Login.this, LoginOtp.class);
        startActivityForResult(intent, Util.REQUEST_CODE_LOGIN_OTP);
    }

    /**
     * Handles a successful reply. An empty message, or the text "null", is ignored. For Facebook
     * ("1"), password ("0") and Google ("2") logins it saves the token, account name, authen type
     * and account id, sets GAME_VERSION and socialType, then calls initCallBack, which finishes
     * the activity. An auto-login reply is not finished here; it is passed to ReLogin.
     */
    @Override
    public void onPostExecuteSuccess(TypeActionConnection actionConnection, String message, String reply) {

        if (!message.equals("") && !message.equals("null")) {

            JSONObject jsonObject = null;
            try {
                jsonObject = new JSONObject(message);
            } catch (JSONException e1) {
                e1.printStackTrace();
            }
            if (actionConnection == TypeActionConnection.TYPE_ACTION_LOGIN_FB) {
                SDKManager.AnalyticsLoginEvent("fb", VTCString.UTM);

                //AppsFlyer call khi regis hoac login lần đầu
                if (showInputUserDialog) {
                    showInputUserDialog = false;
                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("fb_mobile_complete_registration", 1);
                    SDKManager.hitActivityAppsFlyer(Login.this, "fb_mobile_complete_registration", eventValue);
                }

                Common.showLog("Login FB Response:-----" + jsonObject.toString());
                String accessToken = jsonObject.optString(VTCString.ACCESSTOKEN);
                String accountName = jsonObject.optString(VTCString.ACCOUNTNAME);
                String authenType = "1";

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME,
                        accountName);

                // A social login has no password, so any hash saved from an earlier password login
                // is removed. A later password login will then hash the typed text.
                Common.getPreferenceUtil(this).removeValueString(
                        VTCString.PASSWORD);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.AUTHEN_TYPE, authenType);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCOUNT_ID, jsonObject.optString(VTCString.ACCOUNT_ID));

                Util.GAME_VERSION = jsonObject.optString(VTCString.GAME_VERSION);
                socialType = "3";

                initCallBack(message);
            } else if (actionConnection == TypeActionConnection.TYPE_ACTION_LOGIN) {
                SDKManager.AnalyticsLoginEvent("vtc", VTCString.UTM);

                Common.showLog("Login Response:-----" + jsonObject.toString());
                String accessToken = jsonObject.optString(VTCString.ACCESSTOKEN);
                String accountName = jsonObject.optString(VTCString.ACCOUNTNAME);
                String authenType = "0";
                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME,
                        accountName);


                // With the box ticked, a hash is written only if none is stored yet. A stored hash
                // is what initGetLogin just sent, so it is kept. With the box unticked, the stored
                // hash is removed.
                if (checkboxSavePass != null && checkboxSavePass.isChecked()) {
                    // nếu password lưu là rỗng hoặc empty
                    if (Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).equals("") || Common.getPreferenceUtil(this).getValueString(VTCString.PASSWORD).isEmpty()) {
                        String pass = "";
                        if (getPassword().equals("") || getPassword().equals("null")) {
                            pass = "";
                        } else {
                            pass = HashUtil.md5(getPassword());
                        }
                        Common.getPreferenceUtil(this).setValueString(VTCString.PASSWORD, pass);
                    }

                } else {
                    Common.getPreferenceUtil(this).removeValueString(VTCString.PASSWORD);
                }

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.AUTHEN_TYPE, authenType);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCOUNT_ID, jsonObject.optString(VTCString.ACCOUNT_ID));

                Util.GAME_VERSION = jsonObject.optString(VTCString.GAME_VERSION);

                socialType = "0";

                initCallBack(message);



                // This runs after initCallBack has called finish, which does not stop the method.
                // So the FIRST_LOGIN preference is still removed on this success.
                if (firstLogin == 1) {
                    Common.getPreferenceUtil(this).removeValueString(VTCString.FIRST_LOGIN);
                    firstLogin = 0;
                }

            } else if (actionConnection == TypeActionConnection.TYPE_ACTION_LOGIN_GOOGLE) {
                SDKManager.AnalyticsLoginEvent("google", VTCString.UTM);

                //AppsFlyer call khi regis hoac login lần đầu
                if (showInputUserDialog) {
                    showInputUserDialog = false;

                    Map<String, Object> eventValue = new HashMap<String, Object>();
                    eventValue.put("gg_mobile_complete_registration", 1);
                    SDKManager.hitActivityAppsFlyer(Login.this, "gg_mobile_complete_registration", eventValue);
                }

                Common.showLog("Login GG Response:-----" + jsonObject.toString());
                String accessToken = jsonObject.optString(VTCString.ACCESSTOKEN);
                String accountName = jsonObject.optString(VTCString.ACCOUNTNAME);
                String authenType = "2";

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME,
                        accountName);


                Common.getPreferenceUtil(this).removeValueString(
                        VTCString.PASSWORD);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.AUTHEN_TYPE, authenType);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCOUNT_ID, jsonObject.optString(VTCString.ACCOUNT_ID));

                Util.GAME_VERSION = jsonObject.optString(VTCString.GAME_VERSION);

                socialType = "2";

                initCallBack(message);
            }
            else if (actionConnection == TypeActionConnection.TYPE_ACTION_AUTO_LOGIN) {
                // The raw reply, not the parsed message, goes to ReLogin under responseData. When
                // ReLogin returns RESULT_OK, onActivityResult takes the "info" object from it to
                // finish. When it returns RESULT_CANCELED, the saved login is cleared.
                Common.showLog("Get AUTO Response:-----" + reply);
                String accessToken = jsonObject.optString(VTCString.ACCESSTOKEN);
                String accountName = jsonObject.optString(VTCString.ACCOUNTNAME);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME,
                        accountName);

                Common.getPreferenceUtil(this).setValueString(
                        VTCString.ACCOUNT_ID, jsonObject.optString(VTCString.ACCOUNT_ID));

                Util.GAME_VERSION = jsonObject.optString(VTCString.GAME_VERSION);

                Intent it = new Intent(this, ReLogin.class);
                Bundle bundle = new Bundle();
                bundle.putString("responseData", reply);
                it.putExtras(bundle);
                startActivityForResult(it, Util.REQUEST_CODE_RELOGIN);


            }

        }
    }

    // exchanges the Google server auth code for an access token
    private void getAccessTokenGG(String code) {
        // Swaps the server auth code for a Google access token with an authorization_code form
        // POST to Google's OAuth token endpoint. OkHttp's enqueue runs the callback on a
        // background thread.
        OkHttpClient client = new OkHttpClient();
        Common.showLog("Authen Code" + code);

        RequestBody formBody = new FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", VTCString.GOOGLE_CLIENT_ID)
                .add("client_secret", VTCString.GOOGLE_CLIENT_SECRET)
                .add("redirect_uri", "")
                .add("code", code)
                .build();

        Request request = new Request.Builder()
                .url("https://www.googleapis.com/oauth2/v4/token")
                .post(formBody)
                .build();

        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {

                Common.showLog("LOG" + e.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {

                try {
                    initCloseDialogProcess();
                    // If the reply has no access_token, optString gives "", and the social login
                    // below is sent with an empty token.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Common.showLog("Response:-----" + jsonObject.toString(5));
                    Common.showLog("Access Token:-----" + jsonObject.optString("access_token"));
                    final String accessTokenGG = jsonObject.optString("access_token");
                    // The fields and the login request are handled back on the main thread, the
                    // same thread the other login paths use.
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            accesToken = accessTokenGG;
                            socialType = "2";
                            initHandleLoginSocial(accessTokenGG, "", "2", "1");
                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }
            }
        });

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels croutons still queued for this activity, so none is shown for a screen that has
        // been destroyed.
        Crouton.cancelAllCroutons();
    }

    @Override
    public void onBackPressed() {
        // The result seen by the caller is whatever setResult last set. If nothing set it, this is
        // the Activity default, RESULT_CANCELED.
        super.onBackPressed();
        finish();
    }

    /**
     * Fills the language spinner with the names from LanguageUtil. It also binds tvChuaCoTK and
     * tvHoac, which initLanguage needs. If the list is empty, it returns and leaves the spinner
     * without an adapter or listener.
     */
    private void initSpinnerLanguage() {
        spLanguage = (Spinner) findViewById(R.id.spLanguage);
        tvChuaCoTK = (TextView) findViewById(R.id.tv_chua_co_tai_khoan);
        tvHoac = (TextView) findViewById(R.id.tv_hoac);
        final Language languageData = LanguageUtil.getCurrentLanguage(this);
        final List<Language> languageList = LanguageUtil.getLanguageData(this);
        if (languageList == null || languageList.size() == 0) {
            return;
        } else {
            String[] arrayList = new String[languageList.size()];
            for (int i = 0; i < languageList.size(); i++) {
                arrayList[i] = languageList.get(i).getName();
            }
            ArrayAdapter dataAdapter = new ArrayAdapter<String>(
                    this, R.layout.sdk_spiner_item, arrayList);
            dataAdapter.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
            spLanguage.setAdapter(dataAdapter);
            // The current language's id is used as a list position. This needs each language's id
            // to equal its index in languageList.
            spLanguage.setSelection(languageData.getId());
            spLanguage.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // A Spinner normally reports its initial selection once laid out, so this also
                    // runs at startup with the current language. Each run saves the language,
                    // stores it in userModel and relabels the form.
                    Language newLanguage = languageList.get(position);
                    //save Language
                    LanguageUtil.changeLanguage(newLanguage, Login.this);
                    SDKManager.userModel.setLanguage(newLanguage);
                    //set language UI
                    initLanguage();
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {

                }
            });

        }
    }

    /**
     * Reloads the form's texts from resources after changeLanguage. The "or" text and the Facebook
     * and Google button labels are changed only in portrait, so in landscape they keep their
     * earlier text.
     */
    private void initLanguage() {
        txtUserName.setHint(getString(R.string.sdk_login_username_hint));
        txtPassword.setHint(getString(R.string.sdk_login_password_hint));
        btnLogin.setText(getString(R.string.sdk_btn_login_txt));
        tvForgetPassword.setText(getString(R.string.sdk_login_forget_password_func));
        tvChuaCoTK.setText(getString(R.string.sdk_login_dont_have_account));
        tvRegister.setText(getString(R.string.sdk_login_register_func));
        checkboxSavePass.setText(getString(R.string.sdk_checkbox_save_password_txt));
        // if portrait
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {

            tvHoac.setText(getString(R.string.sdk_all_or_text));
            btnFacebook.setText(getString(R.string.sdk_btn_login_via_facebook_txt));
            btnGoogle.setText(getString(R.string.sdk_btn_login_via_google_txt));
        }
    }

}
