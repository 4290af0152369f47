/*
 * Runs an account-registration screen. It reads a username, a password and its confirmation,
 * checks them locally, optionally gets a reCAPTCHA token through SafetyNet, and posts a
 * registration request through VtcConnection. Because the fragment is that connection's
 * RequestListener, the results come back into onPostExecuteSuccess and onPostExecuteError. After a
 * successful register response it logs in at once with the same credentials, stores the session in
 * preferences and SDKManager.userModel, and finishes the host activity with the user JSON. The
 * Facebook and Google buttons instead finish the activity with RESULT_FIRST_USER and a social
 * access token. The fields username, password, step, token and extend carry state from the click
 * through the network callbacks and onActivityResult.
 */
package com.dorbetor.intecom.vtc.login.fragment;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.method.PasswordTransformationMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.FacebookException;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.Auth;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInOptions;
import com.google.android.gms.auth.api.signin.GoogleSignInResult;
import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.Scope;
import com.google.android.gms.plus.Plus;
import com.google.android.gms.safetynet.SafetyNet;
import com.google.android.gms.safetynet.SafetyNetApi;
import com.google.android.gms.tasks.OnFailureListener;
import com.google.android.gms.tasks.OnSuccessListener;
import com.google.firebase.analytics.FirebaseAnalytics;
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
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.ActiveOtp;
import com.dorbetor.intecom.vtc.login.password.RegisterPassword;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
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

public class RegisterFragment extends Fragment implements View.OnClickListener, RequestListener {
    /**
     * onActivityResult compares requestCode with this value to send the Google sign-in result to
     * handleSignInGoogleResult.
     */
    private static final int RC_SIGN_IN = 100;
    /**
     * Set in onActivityCreated and returned by the overridden getContext, so getContext is null
     * before that point; initShowDialogProcess checks for that null.
     */
    private Context context;
    private View view;
    private int height;
    private EditText txtUserName, txtPassword, txtConfirmPassword;
    private Button btnRegister, btnFacebook, btnGoogle;
    private TextView txtMessageError, txtEmptyAccount, tvLogin, tvHoac;
    private CheckBox cbRegister;

    /**
     * Hold the trimmed text captured by the last onClickRegister. verifyTokenOnServer, the success
     * callbacks and the OTP intent read these fields rather than the EditTexts, so later edits
     * made while a request is in flight are not seen.
     */
    private String username = "", password = "", passwordConfirm = "";
    private VtcConnection vtcConnection;
    private ProgressDialog progress;
    private int width;
    /**
     * Stays null until the Facebook button is pressed; onActivityResult forwards results to it
     * only when it is non-null.
     */
    private CallbackManager callbackManager;
    /**
     * True means the matching field is currently masked; each tap on its eye image flips both the
     * flag and the transformation.
     */
    private boolean showPass = true, showPassConfirm = true;
    private String accesToken = "";
    private String socialType = "";
    private LinearLayout loutRegisterContent;
    private TextView tvTerms, tvPolicy;

    private FirebaseAnalytics mFirebaseAnalytics;


    /**
     * The argument Bundle is empty and nothing in this class reads arguments back.
     */
    public static RegisterFragment newInstance() {

        Bundle args = new Bundle();

        RegisterFragment fragment = new RegisterFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The inflated root is kept in view because onActivityCreated and initController look up
        // every widget through it, so they must run after this method.
        return view = inflater.inflate(R.layout.sdk_ui_register, container, false);
    }


    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        // Context and analytics are captured before initController. Integer values from sizes are
        // unboxed, so a map missing "width" or "height" would throw NullPointerException.
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(getActivity());
        loutRegisterContent = (LinearLayout) view.findViewById(R.id.lout_Container);
        Map<String, Integer> sizes = Common.getOrientation(getActivity(), loutRegisterContent);
        this.width = sizes.get("width");
        this.height = sizes.get("height");

        initController();
    }

    /**
     * Built anew on every Google button press in signInGoogle; null until then.
     */
    private GoogleApiClient mGoogleApiClient = null;


    private void initController() {


        // Passing this as the listener is what routes every response from vtcConnection back into
        // onPostExecuteSuccess and onPostExecuteError.
        vtcConnection = new VtcConnection(getActivity(), this);
        /** Get firebase token*/


        if (VTCString.DEVICE_TOKEN.isEmpty()) {
            // RegistrationService is started only while no device token is known yet; the token
            // later goes into the register and login payloads.
            Intent mService = new Intent(getActivity(), RegistrationService.class);
            // When Common.checkPlayServices returns false, any running instance is stopped first;
            // the service is then started in both cases.
            if (!Common.checkPlayServices(getActivity())) {
                getActivity().stopService(mService);
            }
            getActivity().startService(mService);
        }

        /** Init control view */
        txtUserName = (EditText) view.findViewById(R.id.txt_Register_UserName);
        txtPassword = (EditText) view.findViewById(R.id.txt_Register_Password);
        txtConfirmPassword = (EditText) view.findViewById(R.id.txt_Register_Confirm_Password);
        txtEmptyAccount = (TextView) view.findViewById(R.id.tv_chua_co_tai_khoan);
        tvHoac = (TextView) view.findViewById(R.id.tv_hoac);

        btnRegister = (Button) view.findViewById(R.id.btn_Register);
        btnRegister.setOnClickListener(this);

        ImageView imgShowPass = (ImageView) view.findViewById(R.id.img_Password);
        imgShowPass.setOnClickListener(this);
        ImageView imgShowPassConfirm = (ImageView) view.findViewById(R.id.img_Confirm_Password);
        imgShowPassConfirm.setOnClickListener(this);

        tvLogin = (TextView) view.findViewById(R.id.tv_login);
        tvLogin.setOnClickListener(this);

        txtMessageError = (TextView) view.findViewById(R.id.txtMessageError);

        tvTerms = view.findViewById(R.id.tvTerms);
        tvPolicy = view.findViewById(R.id.tvPolicy);
        cbRegister = view.findViewById(R.id.checkBoxRegister);
        tvTerms.setOnClickListener(this);
        tvPolicy.setOnClickListener(this);

        btnFacebook = (Button) view.findViewById(R.id.btn_Login_Facebook);
        btnFacebook.setOnClickListener(this);
        // Only a value of exactly 1 shows the button. Any other value uses GONE, so the hidden
        // button takes no layout space.
        if (Util.SHOW_FB_BTN == 1) {
            btnFacebook.setVisibility(View.VISIBLE);
        } else {
            btnFacebook.setVisibility(View.GONE);
        }

        btnGoogle = (Button) view.findViewById(R.id.btn_Login_Google);
        btnGoogle.setOnClickListener(this);
        if (Util.SHOW_GG_BTN == 1) {
            btnGoogle.setVisibility(View.VISIBLE);
        } else {
            btnGoogle.setVisibility(View.GONE);
        }

        // The terms checkbox gates the register button. The button's state before the first change
        // comes from the layout, not from this code.
        cbRegister.setOnCheckedChangeListener((buttonView, isChecked) -> {
            if (buttonView.isChecked()) {
                btnRegister.setEnabled(true);
            } else btnRegister.setEnabled(false);
        });

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the view id through an if/else chain; ids not listed here fall through
        // with no effect.
        int id = v.getId();
        if (id == R.id.tv_login) {
            // Finishing with RESULT_OK and no data tells the caller to show its login screen. A
            // finished registration also uses RESULT_OK but carries a jsonUser extra.
            getActivity().setResult(Activity.RESULT_OK, null);
            getActivity().finish();
        } else if (id == R.id.btn_Register) {
            onClickRegister();
        } else if (id == R.id.img_Password) {
            // While masked, a null transformation shows the plain text; otherwise
            // PasswordTransformationMethod is put back to mask it again.
            if (showPass) {
                txtPassword.setTransformationMethod(null);
                showPass = false;
            } else {
                txtPassword
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                showPass = true;
            }
        } else if (id == R.id.img_Confirm_Password) {
            if (showPassConfirm) {
                txtConfirmPassword.setTransformationMethod(null);
                showPassConfirm = false;
            } else {
                txtConfirmPassword
                        .setTransformationMethod(PasswordTransformationMethod
                                .getInstance());
                showPassConfirm = true;
            }
        } else if (id == R.id.btn_Login_Facebook) {
            // With no Facebook app id configured, the button press is ignored silently.
            if (VTCString.FACEBOOK_APP_ID == null || VTCString.FACEBOOK_APP_ID.isEmpty()) {
                return;
            }
            onFblogin();
        } else if (id == R.id.btn_Login_Google) {
            if (VTCString.GOOGLE_CLIENT_ID == null || VTCString.GOOGLE_CLIENT_ID.isEmpty()) {
                return;
            }
            signInGoogle();
        } else if (id == R.id.tvTerms) {
            // Terms and policy pages open as a PolicyFragment dialog owned by the child fragment
            // manager, so they go away with this fragment.
            PolicyFragment.newInstance("https://game-portal.example/news/terms-of-use").show(getChildFragmentManager(), null);
        } else if (id == R.id.tvPolicy) {
            PolicyFragment.newInstance("https://game-portal.example/news/privacy-policy").show(getChildFragmentManager(), null);
        }
    }

    private void onFblogin() {
        // A fresh CallbackManager is created on every press. Registering the callback after
        // starting the login still works, because the result only arrives later through
        // onActivityResult, which forwards it here.
        callbackManager = CallbackManager.Factory.create();
        LoginManager.getInstance().logInWithReadPermissions(this, Collections.<String>emptyList());

        LoginManager.getInstance().registerCallback(callbackManager,
                new FacebookCallback<LoginResult>() {
                    @Override
                    public void onSuccess(LoginResult loginResult) {
                        String accessToken = loginResult.getAccessToken().getToken();
                        // The Facebook token is handed back with socialType "3" and authenLogin
                        // "1"; the Google path uses "2" and "1".
                        initCallBackLogin(accessToken, "3", "1");
                    }

                    @Override
                    public void onCancel() {
                        Toast.makeText(getActivity(), "Login attempt canceled.",
                                Toast.LENGTH_SHORT).show();
                    }

                    @Override
                    public void onError(FacebookException e) {
                        Toast.makeText(getActivity(), "TEST" + e.toString(),
                                Toast.LENGTH_SHORT).show();
                    }
                });

    }

    /**
     * init Call back login success
     */
    private void initCallBackLogin(String accessTokenSocial, String socialType, String authenLogin) {
        // The caller reads the extras under exactly these keys, including the spelling
        // "accesToken". RESULT_FIRST_USER separates a social sign-in from the RESULT_OK outcomes.
        Intent data = new Intent();
        data.putExtra("accesToken", accessTokenSocial);
        data.putExtra("socialType", socialType);
        data.putExtra("authenLogin", authenLogin);
        getActivity().setResult(Activity.RESULT_FIRST_USER, data);
        getActivity().finish();
    }

    private void signInGoogle() {
        // Asks for a server auth code for GOOGLE_CLIENT_ID; getAccessTokenGG later trades that
        // code for an access token.
        GoogleSignInOptions gso = new GoogleSignInOptions.Builder(GoogleSignInOptions.DEFAULT_SIGN_IN)
                .requestEmail()
                .requestProfile()
                .requestId()
                .requestIdToken(VTCString.GOOGLE_CLIENT_ID)
                .requestServerAuthCode(VTCString.GOOGLE_CLIENT_ID, false)
                .build();
        Common.showLog("VTCString.GOOGLE_CLIENT_ID:" + VTCString.GOOGLE_CLIENT_ID);
        // Build a GoogleApiClient with access to the Google Sign-In API and the
        // options specified by gso.
        mGoogleApiClient = new GoogleApiClient.Builder(getActivity())
                .addApi(Auth.GOOGLE_SIGN_IN_API, gso)
                .addApi(Plus.API).addScope(new Scope("profile"))
                .build();
        Intent signInIntent = Auth.GoogleSignInApi.getSignInIntent(mGoogleApiClient);
        // The progress dialog is shown after the sign-in intent is launched. It is closed by
        // handleSignInGoogleResult on failure, by onActivityResult on a null result, or by the
        // token-exchange callbacks.
        startActivityForResult(signInIntent, RC_SIGN_IN);
        initShowDialogProcess();
        mGoogleApiClient.connect(GoogleApiClient.SIGN_IN_MODE_OPTIONAL);
    }

    /**
     * On success the dialog stays open and the auth code is passed on for exchange. A null account
     * or a failed result closes the dialog and shows a failure Crouton instead.
     */
    private void handleSignInGoogleResult(GoogleSignInResult result) {
        Common.showLog("handleSignInGoogleResult Register");
        if (result.isSuccess()) {
            Common.showLog("Google:isSuccess:" + result.isSuccess());
            GoogleSignInAccount acct = result.getSignInAccount();
            if (acct == null) {
                initCloseDialogProcess();
                Crouton.makeText(getActivity(), getString(R.string.sdk_popup_login_fail), Style.ALERT).show();
                return;
            }
            getAccessTokenGG(acct.getServerAuthCode());

        } else {
            initCloseDialogProcess();
            Common.showLog("Register failed:handleSignInResult:" + result.getStatus());
            Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_fail), Style.ALERT).show();
        }
    }

    @Override
    public Context getContext() {
        return this.context;
    }

    /**
     * init Show dialog process
     */
    private void initShowDialogProcess() {
        // No dialog is shown before onActivityCreated has stored the context.
        if (getContext() == null) {
            return;
        }
        // Any earlier dialog is dismissed first, so at most one dialog is tracked in progress and
        // none is left without a reference.
        initCloseDialogProcess();

        progress = ProgressDialog.show(getContext(), getContext()
                        .getResources().getString(R.string.sdk_dialog_message_title),
                getContext().getResources().getString(R.string.sdk_dialog_process_txt), true);
    }

    /**
     * Hide dialog process
     */
    private void initCloseDialogProcess() {
        // Setting the field to null after dismiss makes repeated calls harmless no-ops.
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }


    /**
     * Exchanges the Google server auth code for an access token.
     */
    private void getAccessTokenGG(String authenCode) {
        // Performs an OAuth 2.0 authorization_code grant against Google's token endpoint with the
        // client id, the client secret, an empty redirect_uri and the code from sign-in.
        OkHttpClient client = new OkHttpClient();
        Common.showLog("Authen Code received");
        RequestBody formBody = new FormEncodingBuilder()
                .add("grant_type", "authorization_code")
                .add("client_id", VTCString.GOOGLE_CLIENT_ID)
                .add("client_secret", VTCString.GOOGLE_CLIENT_SECRET)
                .add("redirect_uri", "")
                .add("code", authenCode)
                .build();
        Request request = new Request.Builder()
                .url("https://www.googleapis.com/oauth2/v4/token")
                .post(formBody)
                .build();

        // OkHttp runs these callbacks on a background thread. onResponse switches to the UI thread
        // through runOnUiThread before it shows a Crouton or finishes the activity.
        client.newCall(request).enqueue(new com.squareup.okhttp.Callback() {
            @Override
            public void onFailure(Request request, IOException e) {
                // A network failure only closes the dialog and logs; the user gets no message.
                initCloseDialogProcess();
                Common.showLog("LOG" + e.toString());
            }

            @Override
            public void onResponse(Response response) throws IOException {
                try {
                    initCloseDialogProcess();
                    // The dialog is closed before parsing, so a body that is not JSON ends in the
                    // catch below with the dialog already gone and no further feedback.
                    JSONObject jsonObject = new JSONObject(response.body().string());
                    Common.showLog("Response:-----" + jsonObject.names());
                    Common.showLog("Access Token:-----" + (jsonObject.has("access_token") ? "received" : "missing"));
                    // optString gives "" when access_token is absent, for example in an error
                    // response, and the empty check below then shows the failure Crouton.
                    final String accessTokenGG = jsonObject.optString("access_token");
                    getActivity().runOnUiThread(new Runnable() {

                        @Override
                        public void run() {
                            if (accessTokenGG.isEmpty()) {
                                Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_fail), Style.ALERT).show();
                                return;
                            }
                            // The Google token is handed back with socialType "2".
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
     * do register account
     */
    private boolean onClickRegister() {
        // Values are trimmed, so a password of only spaces counts as empty, and leading or
        // trailing spaces never reach the server.
        username = txtUserName.getText().toString().trim();
        password = txtPassword.getText().toString().trim();
        passwordConfirm = txtConfirmPassword.getText().toString().trim();
        txtMessageError.setText("");
        if (username.length() == 0) {
            Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_empty_account), Style.ALERT).show();
            return false;
        }
        if (password.length() == 0) {
            Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_empty_pass), Style.ALERT).show();
            return false;
        }
        // Length is checked after trimming. For example "abc12" has 5 characters and is rejected,
        // while "abc123" passes when Util.MAX_LENGTH_PASSWORD is at least 6.
        if (password.length() < 6 || password.length() > Util.MAX_LENGTH_PASSWORD) {
            Crouton.makeText(getActivity(), "Mật khẩu của bạn phải dài từ 6 đến 18 ký tự", Style.ALERT).show();
            return false;
        }
        if (passwordConfirm.length() == 0) {
            Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_empty_repass), Style.ALERT).show();
            return false;
        }
        // Both values are compared after trimming, so "secret1 " and "secret1" count as a match.
        if (!password.equals(passwordConfirm)) {
            Crouton.makeText(getActivity(), getString(R.string.sdk_popup_register_error_repass), Style.ALERT).show();
            return false;
        }
        validateCaptcha();
        return true;
    }

    /**
     * Get Account register
     *
     * @param name
     * @param password
     */
    private void initGetRegister(String name, String password) {

        try {
            // Android's JSONObject.put with a null value removes the key, so "agency" and "email"
            // are left out of the JSON sent.
            JSONObject jsonObject = new JSONObject();
            JSONObject tracking_model = new JSONObject();
            tracking_model.put("gatracking_id", VTCString.GA_ID);
            tracking_model.put("gaClientId", VTCString.GA_CLIENT_ID);
            tracking_model.put("hitType", "event");
            tracking_model.put("category", "authen");
            tracking_model.put("action", "Register");
            tracking_model.put("label", "vtc");

            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
            jsonObject.put("campaign", "");
            jsonObject.put("medium", "");
            jsonObject.put("source", "");
            jsonObject.put("agency", null);
            jsonObject.put("clientId", VTCString.CLIENT_ID);
            jsonObject.put("accountName", name);
            jsonObject.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonObject.put("password", password);
            jsonObject.put("email", null);
            jsonObject.put("trackingModel", tracking_model);
            jsonObject.put("registerType", 2);
            jsonObject.put("serviceId", 100000);
            jsonObject.put("clientIp", VTCString.DEVICE_IP);
            jsonObject.put("version", VTCString.VERSION_NAME);
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", getActivity().getPackageName());
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);

            Common.showLog("Register Json Request:-----" + name);
            // Sent as TYPE_ACTION_REGISTER, so the response is handled by the register branch of
            // onPostExecuteSuccess.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, jsonObject, "/sdk/user/registerVtc");
        } catch (JSONException e) {
            e.printStackTrace();
        }

    }

    /**
     * token keeps the last reCAPTCHA token for the OTP screen. step chooses the branch taken on a
     * TYPE_ACTION_REGISTER_V2 success and is reset to 1 on cancel or on a V2 error. extend keeps
     * the "extend" value from a step-1 response.
     */
    private String token = "";
    private int step = 1;
    private String extend = "";

    private void validateCaptcha() {
        // Reads the EditText again instead of the username field, so the check uses whatever text
        // is in the box at this moment.
        if (TextUtils.isEmpty(txtUserName.getText().toString().trim())) {
            Crouton.makeText(getActivity(), getString(R.string.sdk_login_error_username), Style.ALERT).show();
            return;
        }

        Common.showLog("validateCaptcha : " + Util.SITE_KEY);
        // An empty Util.SITE_KEY skips the captcha and sends the request with an empty token.
        // Otherwise SafetyNet shows a reCAPTCHA, and the listeners are tied to the activity's
        // lifecycle.
        if (Util.SITE_KEY.isEmpty()) {
            token = "";
            verifyTokenOnServer("", "", step, "");
        } else {
            SafetyNet.getClient(getActivity()).verifyWithRecaptcha(Util.SITE_KEY)
                    .addOnSuccessListener(getActivity(), new OnSuccessListener<SafetyNetApi.RecaptchaTokenResponse>() {
                        @Override
                        public void onSuccess(SafetyNetApi.RecaptchaTokenResponse response) {
                            Common.showLog("onSuccess: " + response);
                            // An empty token result is only logged; no request is sent and no
                            // message is shown.
                            if (!response.getTokenResult().isEmpty()) {
                                token = response.getTokenResult();
                                verifyTokenOnServer(token, "", step, "");
                            } else {
                                Common.showLog("Token empty");
                            }
                        }
                    })
                    .addOnFailureListener(getActivity(), new OnFailureListener() {
                        @Override
                        public void onFailure(Exception e) {
                            Common.showLog(e.getMessage().toString());
                            // The user sees a localized retry message. The branches below only log
                            // whether the error came from the SafetyNet service or from somewhere
                            // else.
                            LanguageUtil.makeText(getActivity(), "Không lấy được dữ liệu captcha. Vui lòng thử lại");
                            if (e instanceof ApiException) {
                                // An error occurred when communicating with the
                                // SafetyNet Service.
                                ApiException apiException = (ApiException) e;
                                Common.showLog("Error message: " +
                                        CommonStatusCodes.getStatusCodeString(apiException.getStatusCode()));
                            } else {
                                // A different, unknown type of error occurred.
                                Common.showLog("Unknown type of error: " + e.getMessage());
                            }
                        }
                    });
        }
    }

    /**
     * Builds the same device, tracking and account payload as a plain register and adds the
     * captcha token, otp, step and sign. The step parameter shadows the field of the same name;
     * validateCaptcha passes the field's value.
     */
    private void verifyTokenOnServer(String capchaToken, String otp, int step, String sign) {
        try {
            JSONObject jsonObject = new JSONObject();
            JSONObject tracking_model = new JSONObject();
            tracking_model.put("gatracking_id", VTCString.GA_ID);
            tracking_model.put("gaClientId", VTCString.GA_CLIENT_ID);
            tracking_model.put("hitType", "event");
            tracking_model.put("category", "authen");
            tracking_model.put("action", "Register");
            tracking_model.put("label", "vtc");

            jsonObject.put("manufacture", Device.Manufacturer);
            jsonObject.put("modelName", Device.Model);
            jsonObject.put("operatingSystem", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonObject.put("operatingSystemVersion", Device.AndroidVersion);
            jsonObject.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
            jsonObject.put("campaign", "");
            jsonObject.put("medium", "");
            jsonObject.put("source", "");
            jsonObject.put("agency", null);
            jsonObject.put("clientId", VTCString.CLIENT_ID);
            jsonObject.put("accountName", username);
            jsonObject.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonObject.put("deviceToken", VTCString.DEVICE_TOKEN);
            // The password goes out as typed and trimmed here, while initGetLogin sends its md5
            // digest.
            jsonObject.put("password", password);
            jsonObject.put("email", null);
            jsonObject.put("trackingModel", tracking_model);
            jsonObject.put("registerType", 2);
            jsonObject.put("serviceId", 100000);
            jsonObject.put("clientIp", VTCString.DEVICE_IP);
            jsonObject.put("version", VTCString.VERSION_NAME);
            jsonObject.put("adsId", VTCString.AdsID);
            jsonObject.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonObject.put("gameVersion", VTCString.VERSION_NAME);
            jsonObject.put("sdkVersion", VTCString.SDK_VERSION);
            jsonObject.put("bundleId", getActivity().getPackageName());
            jsonObject.put("direct", Util.DOWNLOAD_TYPE);
            jsonObject.put("capchaToken", capchaToken);
            jsonObject.put("deviceDetail", Util.getDeviceDetailt());
            jsonObject.put("otp", otp);
            jsonObject.put("step", step);
            // Posted as TYPE_ACTION_REGISTER to the same path, so success continues into the
            // auto-login in onPostExecuteSuccess.
            jsonObject.put("sign", sign);


            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_REGISTER, jsonObject, "/sdk/user/registerVtc");
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }


    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Common.showLog("requestCodeRegister: " + requestCode + "----resultCodeRegister: " + resultCode);
        // Request code 102 with RESULT_OK shows the register content again. Other OK results go to
        // the Facebook callbackManager when one exists.
        super.onActivityResult(requestCode, resultCode, data);
        if (Activity.RESULT_OK == resultCode && requestCode == 102) {
            loutRegisterContent.setVisibility(View.VISIBLE);
        } else {
            if (Activity.RESULT_OK == resultCode && callbackManager != null)
                callbackManager.onActivityResult(requestCode, resultCode, data);
        }


        // The Google result is handled whatever resultCode is. A null parsed result only closes
        // the progress dialog.
        if (requestCode == RC_SIGN_IN) {
            Common.showLog("onActivityResult: requestCode:" + RC_SIGN_IN);
            GoogleSignInResult result = Auth.GoogleSignInApi.getSignInResultFromIntent(data);
            if (result == null) {
                initCloseDialogProcess();
                return;
            }
            handleSignInGoogleResult(result);
        } else if (Activity.RESULT_CANCELED == resultCode) {
            step = 1;
        }

        // The OTP screen returns the logged-in user as "jsonUser", and initCallBack finishes
        // registration with it; data must not be null here.
        if (Activity.RESULT_OK == resultCode && requestCode == Util.REQUEST_CODE_ACTIVE_OTP) {
            initCallBack(data.getStringExtra("jsonUser"));
        }
    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeAction, String errorCode, String message, String requestUrl,
                                   String requestData) {
        // For V2 errors step goes back to 1, and only error code "-46" shows a message; other V2
        // errors pass silently. Every other action shows the server's message.
        if (typeAction == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
            step = 1;
            if (errorCode.equals("-46")) {
                Crouton.makeText(getActivity(), getResources().getString(R.string.sdk_so_dien_thoai_da_ton_tai), Style.ALERT).show();
            }
        } else {
            Crouton.makeText(getActivity(), message, Style.ALERT).show();
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeAction, String result, String reply) {
        // A successful register records analytics, stores the account name returned by the server
        // as FIRST_LOGIN, then logs in straight away with the typed username and password.
        if (typeAction == TypeActionConnection.TYPE_ACTION_REGISTER) {
            try {
                Map<String, Object> registeredUserParams = new HashMap<String, Object>();
                registeredUserParams.put("af_complete_registration", 1);
                SDKManager.hitActivityAppsFlyer(getActivity(), "af_complete_registration", registeredUserParams);
                JSONObject jsonObj = new JSONObject(result);
                Common.showLog("Register Response:-----" + jsonObj.toString());
                Bundle params = new Bundle();
                params.putString("accountName", jsonObj.optString("accountName"));
                mFirebaseAnalytics.logEvent("REGISTER_ANDROID", params);
                SDKManager.AnalyticsRegisterEvent(getActivity(), "vtc", VTCString.UTM);
                /** Save the account name of the first login to shared preferences */
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.FIRST_LOGIN,
                        jsonObj.optString("accountName"));
                Intent intent = new Intent();
                intent.putExtra("description", jsonObj.optString("description"));
                intent.putExtra("accountName", jsonObj.optString("accountName"));
                intent.putExtra("password", password);
                // The raw password is passed on; initGetLogin hashes it itself.
                initGetLogin(username, password, null, null);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (typeAction == TypeActionConnection.TYPE_ACTION_LOGIN) {
            try {
                JSONObject jsonObj = new JSONObject(result);
                SDKManager.AnalyticsLoginEvent("vtc", VTCString.UTM);
                Common.showLog("Login Response:-----" + jsonObj.optString(VTCString.ACCOUNTNAME));
                String accessToken = jsonObj.optString(VTCString.ACCESSTOKEN);
                String accountName = jsonObj.optString(VTCString.ACCOUNTNAME);
                // The session is saved to preferences: the access token, the account name,
                // Util.configAccountInfo's value for the account name and password, the md5 of the
                // password, and authen type "0".
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCESS_TOKEN, accessToken);
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.USER_NAME, accountName);
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.PASSWORD_ENCRYPT,
                        Util.configAccountInfo(accountName, password));
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.PASSWORD,
                        HashUtil.md5(password));
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.AUTHEN_TYPE, "0");
                Common.getPreferenceUtil(getActivity()).setValueString(VTCString.ACCOUNT_ID,
                        jsonObj.optString(VTCString.ACCOUNT_ID));
                Util.GAME_VERSION = jsonObj.optString(VTCString.GAME_VERSION);
                socialType = "0";
                // The raw response string is handed on so that initCallBack and the host activity
                // see the full user JSON.
                initCallBack(result);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else if (typeAction == TypeActionConnection.TYPE_ACTION_REGISTER_V2) {
            try {
                JSONObject jsonObject = new JSONObject(result);
                // In step 1 ActiveOtp opens with the username as the phone to activate, along with
                // the password, captcha token and server "extend". In step 2 RegisterPassword
                // opens with the phone and a fresh "extend". Any exception is caught and only
                // printed.
                if (step == 1) {
                    extend = jsonObject.optString("extend");
                    String accountUsingNumber = jsonObject.optString("accountUsingMobile", "");
                    Intent intent = new Intent(getActivity(), ActiveOtp.class);
                    intent.putExtra("EXTEND", extend);
                    intent.putExtra("PASSWORD", password);
                    intent.putExtra("ACCOUNT_USING_NUMBER", accountUsingNumber);
                    intent.putExtra("PHONE_ACTIVE", username);
                    intent.putExtra("CAPTCHA_TOKEN", token);
                    startActivityForResult(intent, Util.REQUEST_CODE_ACTIVE_OTP);
                } else if (step == 2) {
                    Intent i = new Intent(getActivity(), RegisterPassword.class);
                    i.putExtra("PHONE_NUMBER", username);
                    i.putExtra("EXTEND", jsonObject.optString("extend"));
                    startActivityForResult(i, Util.REQUEST_CODE_REGISTER_PASSWORD);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * init result Request
     *
     * @param jsonString
     */
    private void initCallBack(String jsonString) {
        // Closes the dialog, logs analytics, copies the user fields into SDKManager.userModel, and
        // finishes the activity with RESULT_OK and the JSON as "jsonUser". Missing keys become ""
        // or 0 through opt*. If the JSON does not parse, the activity stays open.
        Common.showLog("initCallBack:----");
        initCloseDialogProcess();
        try {
            JSONObject jsonObj = new JSONObject(jsonString);
            Bundle params = new Bundle();
            params.putString("accountId", jsonObj.optString("accountId"));
            params.putString("accountName", jsonObj.optString("accountName"));
            params.putString("email", jsonObj.optString("email"));
            mFirebaseAnalytics.logEvent("LOGIN_ANDROID", params);

            //Thiết lập mã tài khoản để thực hiện tracking
            Map<String, Object> registeredUserParams = new HashMap<String, Object>();
            registeredUserParams.put("af_login", jsonObj.optString("accountId"));
            SDKManager.hitActivityAppsFlyer(getActivity(), "af_login", registeredUserParams);

            SDKManager.userModel.setAccessToken(jsonObj.optString("accessToken"));
            SDKManager.userModel.setBillingAccessToken(jsonObj.optString("billingAccessToken"));
            SDKManager.userModel.setExpiration(jsonObj
                    .optString("expiration"));
            SDKManager.userModel.setAccountId(jsonObj.optString("accountId"));
            SDKManager.userModel.setAccountName(jsonObj.optString("accountName"));
            SDKManager.userModel.setEmail(jsonObj.optString("email"));
            SDKManager.userModel.setMobile(jsonObj.optString("mobile"));
            SDKManager.userModel.setUserStatus(jsonObj.optInt("userStatus"));
            SDKManager.userModel.setAvatarUrl(jsonObj.optString("avatarUrl"));
            SDKManager.userModel.setGameVersion(jsonObj.optString("gameVersion"));
            // Errors from pushContent are swallowed so that the result is still set and the
            // activity still finishes.
            try {
                SDKManager.pushContent(jsonObj.optString("accountName"), 1);
            } catch (Exception e) {
                e.printStackTrace();
            }
            getActivity().setResult(Activity.RESULT_OK, new Intent().putExtra("jsonUser", jsonString));
            getActivity().finish();
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * Auto Login account Register
     *
     * @param secureType
     * @param secureCode
     */
    private void initGetLogin(String userName, String password, String secureType,
                              String secureCode) {
        // Only this local copy is replaced by its md5 digest; the password field keeps the typed
        // value for storage after login.
        password = HashUtil.md5(password);
        Map<String, String> mapParams = new HashMap<String, String>();
        mapParams.put("username", userName);
        mapParams.put("password", password);
        mapParams.put("client_id", VTCString.CLIENT_ID);
        mapParams.put("client_secret", VTCString.CLIENT_SECRET);
        mapParams.put("grant_type", "password");
        mapParams.put("service_id", "100000");
        mapParams.put("authen_type", "0");
        mapParams.put("model_name", Device.Model);
        mapParams.put("manufacture", Device.Manufacturer);
        mapParams.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
        mapParams.put("operating_system_version", Device.AndroidVersion);
        mapParams.put("campaign", "");
        mapParams.put("medium", "");
        mapParams.put("source", "");
        mapParams.put("agency", null);
        mapParams.put("device_type", VTCString.DEVICE_TYPE);
        mapParams.put("device_token", VTCString.DEVICE_TOKEN);
        mapParams.put("hit_type", "event");
        mapParams.put("event_category", "authen");
        mapParams.put("event_action", "Login");
        mapParams.put("event_label", "vtc");
        mapParams.put("oauth_system_id", "3");
        mapParams.put("client_ip", VTCString.DEVICE_IP);
        mapParams.put("gatracking_id", VTCString.GA_ID);
        mapParams.put("gaclient_id", VTCString.GA_CLIENT_ID);
        // Both secure values arrive as null from the register flow.
        mapParams.put("secure_type", secureType);
        mapParams.put("secure_code", secureCode);
        mapParams.put("game_version", VTCString.VERSION_NAME);
        mapParams.put("ads_id", VTCString.AdsID);
        mapParams.put("email", SDKManager.userModel.getEmail());
        mapParams.put("sdk_version", VTCString.SDK_VERSION);
        mapParams.put("utm", Common.getPreferenceUtil(getActivity()).getValueString("url_install"));
        mapParams.put("bundle_id", getActivity().getPackageName());
        mapParams.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));

        // first_login=1 is added only when the stored FIRST_LOGIN name equals userName. Right
        // after a register, for example, "player01" was stored and "player01" is logging in, so
        // the flag is sent; a different case or name leaves it out.
        if (Common.getPreferenceUtil(getActivity()).getValueString(VTCString.FIRST_LOGIN) != ""
                && Common.getPreferenceUtil(getActivity()).getValueString(VTCString.FIRST_LOGIN).equals(userName)) {
            mapParams.put("first_login", "1");
            Common.showLog("first_login");
        }

        Common.showLog("Login VTC:" + mapParams.keySet());
        // The parameters are URL-encoded onto "/sdk/login", and the response returns as
        // TYPE_ACTION_LOGIN.
        vtcConnection.onExcuteProcess(
                TypeActionConnection.TYPE_ACTION_LOGIN,
                "/sdk/login" + VtcHttpConnection.urlEncodeUTF8(mapParams));
    }

    private void initLanguage() {
        txtUserName.setHint(getString(R.string.sdk_login_username_hint));
        txtPassword.setHint(getString(R.string.sdk_login_password_hint));
        btnRegister.setText(getString(R.string.sdk_btn_register_txt));
        txtEmptyAccount.setText(getString(R.string.sdk_login_dont_have_account));
        tvLogin.setText(getString(R.string.sdk_register_login_func));
        // The social button labels and the "or" text are replaced only in portrait; in landscape
        // they keep their layout text.
        if (getResources().getConfiguration().orientation
                == Configuration.ORIENTATION_PORTRAIT) {
            btnFacebook.setText(getString(R.string.sdk_btn_register_via_facebook_txt));
            btnGoogle.setText(getString(R.string.sdk_btn_register_via_google_txt));
            tvHoac.setText(getString(R.string.sdk_all_or_text));
        }
    }
}
