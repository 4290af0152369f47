/*
 * Shows a sign-up form with username and password fields, a password visibility toggle and
 * optional Facebook and Google buttons, and reports every outcome to the activity that started it
 * through setResult before finishing. A form submission is checked locally, sent as a JSON body
 * through vtcConnection, and answered through the RequestListener callbacks onPostExecuteSuccess
 * or onPostExecuteError. Social sign-in bypasses the form. Facebook hands back a token directly.
 * Google yields a server auth code in onActivityResult, which is exchanged for an access token
 * over HTTP before initCallBackLogin returns it. The Google steps share one progress dialog field,
 * which is opened by signInGoogle and closed on each result or failure path.
 */
package com.dorbetor.intecom.vtc.login.register;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.Scopes;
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
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.io.IOException;
import java.util.Collections;
import java.util.HashMap;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Acts as the click listener for every tappable view and as the RequestListener for vtcConnection,
 * so both UI events and server replies are handled by this one instance.
 */
public class Register extends Activity implements View.OnClickListener,
        RequestListener {
    private Button btnRegister;
    private EditText txtUserName;
    private EditText txtPassword;
    /**
     * Set to this in onCreate. getContext returns it, and initShowDialogProcess shows nothing
     * while it is null.
     */
    private Context context;

    // variable
    private String username = "";
    /**
     * Kept after submission because onPostExecuteSuccess copies this value into the result intent,
     * which the server reply does not carry.
     */
    private String password = "";
    /**
     * True means the next tap on the eye icon will reveal the text. Each tap flips it.
     */
    private boolean showPass = true;
    private TextView txtMessageError;

    private VtcConnection vtcConnection;

    /*** facebook, google sdk ***/
    private Button btnFacebook, btnGoogle;
    /**
     * Created only when a Facebook login starts, so it stays null otherwise and onActivityResult
     * checks it before forwarding.
     */
    private CallbackManager callbackManager;
    private String accesToken = "";
    private TextView tvHoac;
    private String socialType = "";
    private LinearLayout loutRegisterContent;
    /**
     * The single loading dialog, or null when none is shown. Only initShowDialogProcess and
     * initCloseDialogProcess change it.
     */
    private ProgressDialog progress;
    private int width, height;

    /**
     * Request code that marks the Google sign-in result when it comes back in onActivityResult.
     */
    private static final int RC_SIGN_IN = 100;
    private GoogleApiClient mGoogleApiClient = null;
    private FirebaseAnalytics mFirebaseAnalytics;

    private TextView txtEmptyAccount, tvLogin;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_register);
        context = this;

        // Obtain the FirebaseAnalytics instance.
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);
        loutRegisterContent = (LinearLayout) findViewById(R.id.lout_Container);

        // The map is expected to hold "width" and "height". Unboxing into the int fields throws a
        // NullPointerException if either key is absent.
        Map<String, Integer> map = Common.getOrientation(this,
                loutRegisterContent);
        width = map.get("width");
        height = map.get("height");

        initController();
    }

    /**
     * Khoi tao
     */
    private void initController() {
        // Passes this activity, which implements RequestListener, so replies to requests sent by
        // initGetRegister come back to onPostExecuteSuccess or onPostExecuteError here.
        vtcConnection = new VtcConnection(this, this);

        /*
        ** only register device token if it is not registered yet
        */

        if (VTCString.DEVICE_TOKEN.isEmpty()) {
            // Reached only while DEVICE_TOKEN is empty, so the registration service is started
            // only until a token has been stored.
            Intent intent = new Intent(this, RegistrationService.class);

            // Start IntentService to register this application.
            if (!Common.checkPlayServices(this)) {
                stopService(intent);
            }


            startService(intent);
        }

        /** label **/
        txtUserName = (EditText) findViewById(R.id.txt_Register_UserName);
        txtPassword = (EditText) findViewById(R.id.txt_Register_Password);
        txtEmptyAccount = (TextView) findViewById(R.id.tv_chua_co_tai_khoan);
        tvHoac = (TextView) findViewById(R.id.tv_hoac);

        /** button **/
        btnRegister = (Button) findViewById(R.id.btn_Register);
        // The buttons, the eye icon and the login link all share onClick, which tells them apart
        // by view id.
        btnRegister.setOnClickListener(this);

        /** View Password **/
        ImageView imgPassword = (ImageView) findViewById(R.id.img_Password);
        imgPassword.setOnClickListener(this);

        tvLogin = (TextView) findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);
        txtMessageError = (TextView) findViewById(R.id.txtMessageError);

        /*** facebook, google sdk ***/
        btnFacebook = (Button) findViewById(R.id.btn_Login_Facebook);
        btnFacebook.setOnClickListener(this);

        // hien or an nut facebook (IN APP)
        if (Util.SHOW_FB_BTN == 1) {
            // The button is shown only when the flag equals exactly 1. Any other value uses GONE,
            // so the button takes no space in the layout.
            btnFacebook.setVisibility(View.VISIBLE);
        } else {
            btnFacebook.setVisibility(View.GONE);
        }

        btnGoogle = (Button) findViewById(R.id.btn_Login_Google);
        btnGoogle.setOnClickListener(this);

        // hien or an nut google (IN APP)
        if (Util.SHOW_GG_BTN == 1) {
            btnGoogle.setVisibility(View.VISIBLE);
        } else {
            btnGoogle.setVisibility(View.GONE);
        }
    }

    @Override
    public void onClick(View v) {
        // Ids not listed below fall through every branch and do nothing.
        int id = v.getId();
        if (id == R.id.tv_login) {
            // Returns RESULT_OK with no intent. A successful sign-up also returns RESULT_OK, but
            // with accountName, password and description extras, which lets the caller tell the
            // two apart.
            setResult(RESULT_OK, null);
            finish();
        } else if (id == R.id.btn_Register) {
            onClickRegister();
        } else if (id == R.id.img_Password) {
            // A null transformation shows the text in plain form, and PasswordTransformationMethod
            // masks it again.
            if (showPass) {
                txtPassword
                        .setTransformationMethod(null);
                showPass = false;
            } else {
                txtPassword
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                showPass = true;
            }
        } else if (id == R.id.btn_Login_Facebook) {
            // With a null or empty app id the tap is silently ignored. The Google branch below
            // follows the same rule for its client id.
            if (VTCString.FACEBOOK_APP_ID != null && !VTCString.FACEBOOK_APP_ID.isEmpty()) {
                onFblogin();
            }
        } else if (id == R.id.btn_Login_Google) {
            if (VTCString.GOOGLE_CLIENT_ID != null && !VTCString.GOOGLE_CLIENT_ID.isEmpty()) {
                signInGoogle();
            }
        }

    }

    /**
     * facebook login, returns the access token to the caller
     */
    private void onFblogin() {
        // A new manager replaces any earlier one on each tap. onActivityResult forwards to
        // whichever manager is current.
        callbackManager = CallbackManager.Factory.create();
        // Asks for no read permissions beyond the defaults, because the list passed is empty.
        LoginManager.getInstance().logInWithReadPermissions(Register.this,
                Collections.<String>emptyList());
        // Registering after the login call still works, because the login result reaches this
        // callback only once onActivityResult forwards it later.
        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {

                        String token = loginResult.getAccessToken().getToken();

                        // The token goes straight back to the caller and the activity finishes. No
                        // sign-up request is sent from this path.
                        initCallBackLogin(token, "3", "1");

                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(Register.this, "Login attempt canceled.",
                                Toast.LENGTH_SHORT).show();

                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(Register.this, "TEST" + e.toString(),
                                Toast.LENGTH_SHORT).show();

                    }
                });

    }

    /*
     *** Return the social login data to the caller ***
     *** socialType: 3 (facebook), 2 (google) ***
     */
    private void initCallBackLogin(String accessToken, String socialType,
                                   String authenLogin) {
        // Extra keys are spelled exactly as here, "accesToken" included, and the caller must read
        // them with the same spelling.
        Intent data = new Intent();
        data.putExtra("accesToken", accessToken);
        data.putExtra("socialType", socialType);
        data.putExtra("authenLogin", authenLogin);

        // RESULT_FIRST_USER separates a social result from RESULT_OK (form sign-up or login link)
        // and from RESULT_CANCELED (back press).
        setResult(RESULT_FIRST_USER, data);
        finish();
    }

    /**
     * login google
     */
    private void signInGoogle() {

        // The server auth code requested here is what getAccessTokenGG later exchanges. Passing
        // false means a refresh token is not forced.
        GoogleSignInOptions signInOptions = new GoogleSignInOptions.Builder(
                GoogleSignInOptions.DEFAULT_SIGN_IN).requestEmail()
                .requestProfile().requestId().requestIdToken(VTCString.GOOGLE_CLIENT_ID)
                .requestServerAuthCode(VTCString.GOOGLE_CLIENT_ID, false)
                .build();

        Common.showLog("VTCString.GOOGLE_CLIENT_ID:"
                + VTCString.GOOGLE_CLIENT_ID);

        // A new client is built on each tap, so earlier sign-in attempts leave no state behind in
        // this field.
        mGoogleApiClient = new GoogleApiClient.Builder(this)
                .addApi(Auth.GOOGLE_SIGN_IN_API, signInOptions)
                .addApi(Plus.API).addScope(new Scope(Scopes.PROFILE)).build();

        Intent signInIntent = Auth.GoogleSignInApi
                .getSignInIntent(mGoogleApiClient);
        startActivityForResult(signInIntent, RC_SIGN_IN);
        // The loading dialog is shown after the sign-in intent starts. It is closed on the failure
        // branch of handleSignInGoogleResult, or once the token response or failure arrives.
        initShowDialogProcess();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * Called from onActivityResult. On success with an account, the dialog stays open while
     * getAccessTokenGG runs. A missing account shows the login-fail message, and any other failure
     * shows the register-fail message.
     */
    private void handleSignInGoogleResult(GoogleSignInResult result) {
        Common.showLog("handleSignInGoogleResult Register");
        if (result.isSuccess()) {
            Common.showLog("Google:isSuccess:" + result.isSuccess());
            if (result.getSignInAccount() == null) {
                initCloseDialogProcess();
                Crouton.makeText(this,
                        getString(R.string.sdk_popup_login_fail), Style.ALERT)
                        .show();
                return;
            }
            getAccessTokenGG(result.getSignInAccount()
                    .getServerAuthCode());

        } else {
            initCloseDialogProcess();
            Common.showLog("Register failed:handleSignInResult:"
                    + result.getStatus());
            Crouton.makeText(this,
                    getString(R.string.sdk_popup_register_fail), Style.ALERT)
                    .show();
        }
    }

    protected Context getContext() {
        return context;
    }

    private void initShowDialogProcess() {

        if (getContext() == null)
            return;

        // Closes any dialog already open before showing a new one, because the new one overwrites
        // the only reference and the old one could otherwise never be dismissed.
        initCloseDialogProcess();

        // Show popup loading in course action
        progress = ProgressDialog
                .show(getContext(),
                        getContext().getResources().getString(
                                R.string.sdk_dialog_message_title),
                        getContext().getResources().getString(
                                R.string.sdk_dialog_process_txt), true);

    }

    private void initCloseDialogProcess() {

        // The null check makes repeated calls harmless. Resetting the field to null records that
        // no dialog is showing.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }

    }

    /**
     * exchange the google server auth code for an access token
     */
    private void getAccessTokenGG(String authenCode) {

        // enqueue runs the request asynchronously, and its callbacks arrive on an OkHttp worker
        // thread. That is why each UI change below is posted with runOnUiThread.
        OkHttpClient client = new OkHttpClient();
        String url = "https://www.googleapis.com/oauth2/v4/token";

        Common.showLog("Authen Code received");

        // Builds an OAuth 2 authorization-code grant: the auth code from sign-in plus the app's
        // client id and secret, with an empty redirect_uri.
        RequestBody body = new FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", VTCString.GOOGLE_CLIENT_ID)
                .add("client_secret", VTCString.GOOGLE_CLIENT_SECRET)
                .add("redirect_uri", "").add("code", authenCode).build();
        Request request = new Request.Builder().url(url).post(body).build();
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // Request failure
                Common.showLog("LOG" + e.toString());
                // Crouton and the dialog must be touched on the main thread, because this callback
                // runs on a worker thread.
                Register.this.runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        initCloseDialogProcess();
                        Crouton.makeText(Register.this,
                                getString(R.string.sdk_popup_register_fail), Style.ALERT)
                                .show();
                    }
                });
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {

                    initCloseDialogProcess();
                    // A body that is not JSON throws a JSONException, which is only printed below.
                    // For a body such as {"access_token":"abc"}, the token "abc" is returned to
                    // the caller.
                    final JSONObject jsonObject = new JSONObject(response
                            .body().string());

                    Common.showLog("Response:----- received");
                    Common.showLog("Access Token received:-----"
                            + jsonObject.has("access_token"));
                    // optString gives "" when "access_token" is missing, for example on an error
                    // response. In that case the sign-up failure is shown instead of a result.
                    final String accessTokenGG = jsonObject
                            .optString("access_token");

                    Register.this.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            if (accessTokenGG.isEmpty()) {
                                Crouton.makeText(Register.this,
                                        getString(R.string.sdk_popup_register_fail), Style.ALERT)
                                        .show();
                                return;
                            }
                            // Uses socialType "2" and the same authenLogin value "1" as the
                            // Facebook path, then finishes the activity.
                            initCallBackLogin(accessTokenGG, "2", "1");

                        }
                    });

                } catch (JSONException e) {
                    e.printStackTrace();
                }

            }
        });
    }

    /**
     * Dang ky account
     *
     * @return true if the register request was sent
     */
    private boolean onClickRegister() {
        // Copied into fields so that onPostExecuteSuccess can still read the password after the
        // request returns.
        username = txtUserName.getText().toString();
        password = txtPassword.getText().toString();
        // Clears any earlier error text before the new attempt.
        txtMessageError.setText("");

        // Only emptiness is checked, so "  " passes. If both fields are empty, only the
        // empty-account message appears, because the username is checked first.
        if (username.length() == 0) {
            Crouton.makeText(this,
                    getString(R.string.sdk_popup_register_empty_account),
                    Style.ALERT).show();
            return false;
        } else if (password.length() == 0) {
            Crouton.makeText(this,
                    getString(R.string.sdk_popup_register_empty_pass),
                    Style.ALERT).show();
            return false;
        } else {
            initGetRegister(username, password);

        }

        // The caller, onClick, ignores this return value.
        return true;
    }

    /**
     * Gui yeu cau quy ki
     *
     * @param accountName
     * @param pass
     */

    private void initGetRegister(String accountName, String pass) {

        try {

            // The device, account and app details go in the top-level object. The analytics event
            // fields are nested under "trackingModel".
            JSONObject jsonObj = new JSONObject();
            JSONObject jsonTracking = new JSONObject();

            // tracking model
            jsonTracking.put("gatracking_id", VTCString.GA_ID);
            jsonTracking.put("gaClientId", VTCString.GA_CLIENT_ID);
            jsonTracking.put("hitType", "event");
            jsonTracking.put("category", "authen");
            jsonTracking.put("action", "Register");
            jsonTracking.put("label", "vtc");

            jsonObj.put("manufacture", Device.Manufacturer);
            jsonObj.put("modelName", Device.Model);
            jsonObj.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " "
                    + Device.AndroidVersion);
            jsonObj.put("operatingSystemVersion", Device.AndroidVersion);
            // The utm value comes from the stored "url_install" preference.
            jsonObj.put("utm", Common.getPreferenceUtil(this).getValueString(
                    "url_install"));
            jsonObj.put("campaign", "");
            jsonObj.put("medium", "");
            jsonObj.put("source", "");
            // org.json removes a key when put is given null, so "agency" and, further down,
            // "email" are left out of the body entirely.
            jsonObj.put("agency", null);
            jsonObj.put("clientId", VTCString.CLIENT_ID);
            jsonObj.put("accountName", accountName);
            jsonObj.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonObj.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonObj.put("password", pass);
            jsonObj.put("email", null);
            jsonObj.put("trackingModel", jsonTracking);
            jsonObj.put("registerType", 2);
            jsonObj.put("serviceId", 100000);
            jsonObj.put("clientIp", VTCString.DEVICE_IP);
            jsonObj.put("version", VTCString.VERSION_NAME);
            jsonObj.put("adsId", VTCString.AdsID);
            jsonObj.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObj.put("gameVersion", VTCString.VERSION_NAME);
            jsonObj.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObj.put("bundleId", getPackageName());
            jsonObj.put("direct", Util.DOWNLOAD_TYPE);

            Common.showLog("Register Json Request:----- accountName=" + accountName);
            // TYPE_ACTION_REGISTER is the tag onPostExecuteSuccess checks, so only replies to this
            // call finish the activity.
            vtcConnection.onExcuteProcess(
                    TypeActionConnection.TYPE_ACTION_REGISTER, jsonObj,
                    "/sdk/user/registerVtc");

        } catch (JSONException e) {
            // If building the body throws, nothing is sent and no message is shown to the user.
            e.printStackTrace();
        }

    }

    @Override
    protected void onActivityResult(int requestCodeRegister,
                                    int resultCodeRegister, Intent dataRegister) {
        Common.showLog("requestCodeRegister: " + requestCodeRegister
                + "----resultCodeRegister: " + resultCodeRegister);
        super.onActivityResult(requestCodeRegister, resultCodeRegister,
                dataRegister);
        // An OK result for request code 102 makes the content visible again. Any other OK result
        // is offered to the Facebook callback manager, if one exists.
        if ((resultCodeRegister == Activity.RESULT_OK)
                && (requestCodeRegister == 102)) {
            loutRegisterContent.setVisibility(View.VISIBLE);
        } else if (resultCodeRegister == Activity.RESULT_OK) {
            if (callbackManager != null) {
                callbackManager.onActivityResult(requestCodeRegister,
                        resultCodeRegister, dataRegister);
            }
        }

        // Checked no matter what the result code is, so a cancelled Google sign-in also gets here
        // and closes the dialog.
        if (requestCodeRegister == RC_SIGN_IN) {
            Common.showLog("onActivityResult: requestCode:"
                    + RC_SIGN_IN);

            GoogleSignInResult result = Auth.GoogleSignInApi
                    .getSignInResultFromIntent(dataRegister);

            // With no result to read, the dialog is closed and nothing else happens.
            if (result == null) {
                initCloseDialogProcess();
                return;
            }

            handleSignInGoogleResult(result);
        }
    }

    @Override
    public void onPostExecuteError(TypeActionConnection actionConnection,
                                   String errorCode, String message, String requestUrl, String requestData) {
        String text;
        // In English the fixed resource text is shown. Otherwise the server's message is shown
        // exactly as received.
        if (LanguageUtil.checkEnglish(this)) {
            text = getString(R.string.sdk_popup_register_fail_2);
        } else {
            text = message;
        }
        Crouton.makeText(Register.this, text,
                Style.ALERT).show();

    }


    @Override
    public void onPostExecuteSuccess(TypeActionConnection actionConnection,
                                     String message, String reply) {

        // Replies for any other action type are ignored.
        if (actionConnection == TypeActionConnection.TYPE_ACTION_REGISTER) {
            try {

                Map<String, Object> dataParramRegister = new HashMap<String, Object>();
                dataParramRegister.put("af_complete_registration", 1);
                SDKManager.hitActivityAppsFlyer(Register.this, "af_complete_registration", dataParramRegister);

                // The fields are read with optString, so a missing accountName or description
                // becomes "" rather than throwing.
                JSONObject jsonObject = new JSONObject(message);
                Common.showLog("Register Response:-----" + jsonObject.toString());

                /** GOOGLE ANALYSIS **/
                Bundle bundle = new Bundle();
                bundle.putString("accountName",
                        jsonObject.optString("accountName"));
                mFirebaseAnalytics.logEvent("REGISTER_ANDROID", bundle);

                SDKManager.AnalyticsRegisterEvent(this, "vtc", VTCString.UTM);
                // Stores the new account name under the FIRST_LOGIN preference key.
                Common.getPreferenceUtil(this).setValueString(
                        VTCString.FIRST_LOGIN,
                        jsonObject.optString("accountName"));

                Intent data = new Intent();
                data.putExtra("description", jsonObject.optString("description"));
                data.putExtra("accountName",
                        jsonObject.optString("accountName"));
                data.putExtra("password", password);

                // The caller receives the account name from the server reply together with the
                // password typed into this form.
                setResult(RESULT_OK, data);
                finish();

            } catch (JSONException e) {
                e.printStackTrace();

            }
        }
    }

    @Override
    public void onBackPressed() {
        // A back press always cancels and returns no data, even while a request or the loading
        // dialog is still pending.
        setResult(RESULT_CANCELED, null);
        finish();
    }

    /**
     * Reloads the hints and labels from resources. The social button texts and the "or" label are
     * set only in portrait orientation.
     */
    private void initLanguage() {
        txtUserName.setHint(getString(R.string.sdk_login_username_hint));
        txtPassword.setHint(getString(R.string.sdk_login_password_hint));
        btnRegister.setText(getString(R.string.sdk_btn_register_txt));
        txtEmptyAccount.setText(getString(R.string.sdk_login_dont_have_account));
        tvLogin.setText(getString(R.string.sdk_register_login_func));
        // Neu man hinh o man portrait, hien thi text "Hoac".
        if (getResources().getConfiguration().orientation == Configuration.ORIENTATION_PORTRAIT) {
            btnFacebook
                    .setText(getString(R.string.sdk_btn_register_via_facebook_txt));
            btnGoogle.setText(getString(R.string.sdk_btn_register_via_google_txt));
            tvHoac.setText(getString(R.string.sdk_all_or_text));
        }
    }

}
