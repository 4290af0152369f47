/*
 * Shows a password-entry screen. onCreate creates the connection, inflates the layout and measures
 * the container before initController wires the checkbox, the forgot-password link, the login
 * button and the eye icon. onClick routes clicks by view id. The eye icon switches the field
 * between masked and plain text, and the link opens ResetPassword for a result under
 * Util.REQUEST_CODE_RESET_PASSWORD. The login button checks that a password was typed. The back
 * key returns RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.facebook.CallbackManager;
import com.google.firebase.analytics.FirebaseAnalytics;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

public class LoginPassword extends Activity implements View.OnClickListener, RequestListener {

    private Context context;
    private LinearLayout loutRegisterContent;
    private Button btnLogin;
    private EditText txtPassword;
    private TextView tvForgetPassword;
    private TextView txtMessageError;
    private CheckBox cbRememberPass;

    private int width, height;

    private VtcConnection vtcConnection;
    private CallbackManager callbackManager;
    private ProgressDialog progress;

    private String password = "";
    /**
     * True means the next tap on the eye icon reveals the text; each tap flips it.
     */
    private boolean showPass = true;
    private FirebaseAnalytics mFirebaseAnalytics;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created before setContentView; it needs only this activity as context and listener.
        vtcConnection = new VtcConnection(this, this);
        setContentView(R.layout.sdk_ui_login_password);
        context = this;
        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        loutRegisterContent = (LinearLayout) findViewById(R.id.lout_LoginPass_Container);
        // Common.getOrientation returns a map with the keys "width" and "height"; unboxing fails
        // if either is missing.
        Map<String, Integer> sizes = Common.getOrientation(this, loutRegisterContent);
        width = sizes.get("width");
        height = sizes.get("height");

        initController();
    }

    private void initController() {
        txtPassword = (EditText) findViewById(R.id.txt_Login_Password);

        cbRememberPass = (CheckBox) findViewById(R.id.checkBox_SavePassword);
        cbRememberPass.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The color changes only on a state change, so before the first toggle the box
                // keeps its layout color.
                if (isChecked)
                    cbRememberPass.setTextColor(Color.BLACK);
                else
                    cbRememberPass.setTextColor(Color.GRAY);
            }
        });

        tvForgetPassword = (TextView) findViewById(R.id.tvForgetPassword);
        tvForgetPassword.setOnClickListener(this);

        btnLogin = (Button) findViewById(R.id.btn_Login);
        btnLogin.setOnClickListener(this);

        ImageView imgShowPass = (ImageView) findViewById(R.id.img_Password);
        imgShowPass.setOnClickListener(this);

        txtMessageError = (TextView) findViewById(R.id.tv_ErrorMsg);
    }

    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.btn_Login) {
            onClickLogin();
        } else if (id == R.id.tvForgetPassword) {
            Intent intent = new Intent(this, ResetPassword.class);
            // The reset screen's result comes back under Util.REQUEST_CODE_RESET_PASSWORD.
            startActivityForResult(intent, Util.REQUEST_CODE_RESET_PASSWORD);
        } else if (id == R.id.img_Password) {
            if (showPass) {
                // A null transformation shows the raw characters; restoring
                // PasswordTransformationMethod masks them again.
                txtPassword.setTransformationMethod(null);
                showPass = false;
            } else {
                txtPassword.setTransformationMethod(PasswordTransformationMethod.getInstance());
                showPass = true;
            }
        }
    }

    protected Context getContext() {
        return this.context;
    }

    private void initCloseDialogProcess() {
        if (progress != null) {
            progress.dismiss();
            progress = null;
        }
    }

    private void onClickLogin() {
        // The value is not trimmed, so a password made only of spaces passes the empty check.
        password = txtPassword.getText().toString();

        // clear error message
        txtMessageError.setText("");

        // Only a zero-length password triggers the alert.
        if (password.length() == 0) {
            Crouton.makeText(this, getString(R.string.sdk_popup_register_empty_pass), Style.ALERT).show();
        }
    }

    @Override
    public void onBackPressed() {
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    public void onPostExecuteError(TypeActionConnection actionName, String errorCode, String message, String url, String data) {

    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection actionName, String json, String reply) {

    }
}
