/*
 * Lets the user pick phone or email reset for the account named in the "username" extra, then
 * opens ResetPasswordOTP with that name and the chosen type. onActivityResult closes this screen
 * when the child returns RESULT_REGISTER, RESULT_LOGIN or RESULT_OK, passing the same code to
 * ResetPassword; any other result keeps it open. The back button and back key end it with
 * RESULT_CANCELED, and the footers end it with RESULT_REGISTER or RESULT_LOGIN.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.Map;

public class ResetPasswordType extends Activity implements View.OnClickListener {

    private LinearLayout loutChangePassContent;
    private int width = 0;
    private int height = 0;
    private TextView tvError;
    private EditText email;
    /**
     * Stays empty when the activity starts without extras and is then forwarded as an empty name.
     */
    private String userName = "";
    private LinearLayout loutResetPasswordType;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_forget_password_detail);
        Bundle bundle = this.getIntent().getExtras();

        if (bundle != null) {
            userName = bundle.getString("username");
        }


        loutChangePassContent = (LinearLayout) findViewById(R.id.lout_Container);

        // The returned map must hold "width" and "height", since unboxing a missing Integer into
        // an int throws NullPointerException.
        Map<String, Integer> size = Common.getOrientation(this, loutChangePassContent);

        width = size.get("width");
        height = size.get("height");
        initController();

        initController();

    }

    /**
     * Wires the back, phone, email, register and login views to onClick; it needs the layout from
     * setContentView to be inflated first.
     */
    private void initController() {
        Button btnBack = (Button) findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        Button btnPhone = (Button) findViewById(R.id.btn_Phone);
        btnPhone.setOnClickListener(this);

        Button btnEmail = (Button) findViewById(R.id.btn_Email);
        btnEmail.setOnClickListener(this);

        TextView tvRegisterHeader = (TextView) findViewById(R.id.tv_Register_Footer);
        tvRegisterHeader.setOnClickListener(this);

        TextView tvLoginHeader = (TextView) findViewById(R.id.tv_Login_Footer);
        tvLoginHeader.setOnClickListener(this);

    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        if (id == R.id.btn_Back) {
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_Phone) {
            // ResetPasswordOTP compares its type with "Phone" exactly, so this string must match
            // that spelling.
            openResetPasswordOtp(userName, "Phone");
        } else if (id == R.id.btn_Email) {
            // Any type other than "Phone" gives email mode in ResetPasswordOTP.
            openResetPasswordOtp(userName, "Email");
        } else if (id == R.id.tv_Register_Footer) {
            // Both footer links finish with a code that ResetPassword forwards only when it
            // arrives under its type request code.
            setResult(Util.RESULT_REGISTER);
            finish();
        } else if (id == R.id.tv_Login_Footer) {
            setResult(Util.RESULT_LOGIN);
            finish();
        }

    }

    /**
     * Opens ResetPasswordOTP for the account with the chosen reset type, "Phone" or "Email".
     */
    private void openResetPasswordOtp(String username, String otpType) {
        Intent it = new Intent(this, ResetPasswordOTP.class);
        Bundle bundle = new Bundle();
        // These keys are the ones ResetPasswordOTP reads in onCreate and initGetOtpGuide.
        bundle.putString("username", username);
        bundle.putString("otptype", otpType);
        it.putExtras(bundle);

        // This request code is never checked; onActivityResult forwards by result code alone.
        startActivityForResult(it, Util.REQUEST_CODE_RESET_PASSWORD_OTP);
    }

    @Override
    public void onBackPressed() {
        // Same result as the back button, so ResetPassword stays open for either.
        setResult(RESULT_CANCELED);
        finish();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Register, login and OK results close this screen with the same code; RESULT_CANCELED
        // from the OTP screen's back key matches none of them, so the user returns to this
        // chooser.
        if (resultCode == Util.RESULT_REGISTER) {
            setResult(Util.RESULT_REGISTER);
            finish();

        } else if (resultCode == Util.RESULT_LOGIN) {
            setResult(Util.RESULT_LOGIN);
            finish();
        } else if (resultCode == RESULT_OK) {
            setResult(RESULT_OK);
            finish();
        }

    }
}
