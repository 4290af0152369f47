/*
 * Collects the account name that needs a new password and, when it is not empty, opens
 * ResetPasswordType with it in the "username" extra. ResetPasswordType reports back through
 * onActivityResult: RESULT_OK, and RESULT_REGISTER or RESULT_LOGIN for the type request, close
 * this screen and pass the same code to its own caller. The back button and the hardware back key
 * both end the screen with RESULT_CANCELED, and the register footer ends it with RESULT_REGISTER.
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

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

public class ResetPassword extends Activity implements View.OnClickListener {

    /**
     * Root layout handed to Common.getOrientation, which returns the "width" and "height" stored
     * in the two int fields below.
     */
    private LinearLayout loutContentView;
    private TextView tvError;
    private EditText txtUserName;
    private int width;
    private int height;
    private LinearLayout loutResetPassword;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_forget_password);
        loutContentView = (LinearLayout) findViewById(R.id.lout_Content_View);
        // Both keys must be present, because unboxing a missing Integer into an int field throws
        // NullPointerException.
        Map<String, Integer> size = Common.getOrientation(this, loutContentView);
        width = size.get("width");
        height = size.get("height");
        initController();
    }

    /**
     * Must run after setContentView, since every lookup here searches the inflated layout; it
     * wires the three clickable views to onClick and keeps the name field and the error label.
     */
    private void initController() {
        Button btnConfirm = (Button) findViewById(R.id.btn_Confirm);
        btnConfirm.setOnClickListener(this);

        Button btnBack = (Button) findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);

        // The view with id tv_Register_Footer is the register link, whatever the local variable is
        // called.
        TextView tvRegisterHeader = (TextView) findViewById(R.id.tv_Register_Footer);
        tvRegisterHeader.setOnClickListener(this);

        txtUserName = (EditText) findViewById(R.id.edit_UserName);
        tvError = (TextView) findViewById(R.id.tv_ErrorMsg);

    }

    @Override
    public void onClick(View v) {
        // Dispatches on the clicked view's id; ids not listed here are ignored.
        int id = v.getId();
        if (id == R.id.btn_Back) {
            // Tells the caller that the flow was abandoned.
            setResult(RESULT_CANCELED);
            finish();
        } else if (id == R.id.btn_Confirm) {
            // Only a zero-length name is rejected, so a name made only of spaces passes and is
            // sent on as it is.
            if (txtUserName.getText().toString().isEmpty()) {
                Crouton.makeText(this,
                        getString(R.string.sdk_popup_reset_password_empty_account),
                        Style.ALERT).show();
            } else {
                Intent intent = new Intent(this, ResetPasswordType.class);
                Bundle bundle = new Bundle();
                // ResetPasswordType reads this same "username" key in onCreate.
                bundle.putString("username", txtUserName.getText().toString());
                intent.putExtras(bundle);
                // onActivityResult checks this request code for the register and login results.
                startActivityForResult(intent, Util.REQUEST_CODE_RESET_PASSWORD_TYPE);
            }
        } else if (id == R.id.tv_Register_Footer) {
            // Asks the caller to switch to registration instead of resetting.
            setResult(Util.RESULT_REGISTER);
            finish();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Register and login results are forwarded only for the type request, RESULT_OK for any
        // request code. Any other result, including RESULT_CANCELED from back, keeps this screen open.
        if (resultCode == Util.RESULT_REGISTER) {
            if (requestCode == Util.REQUEST_CODE_RESET_PASSWORD_TYPE) {
                setResult(Util.RESULT_REGISTER);
                finish();
            }
        } else if (resultCode == Util.RESULT_LOGIN) {

            if (requestCode == Util.REQUEST_CODE_RESET_PASSWORD_TYPE) {
                setResult(Util.RESULT_LOGIN);
                finish();
            }
        } else if (resultCode == RESULT_OK) {

            // A completed reset is passed up unchanged whatever the request code.
            setResult(RESULT_OK);
            finish();
        }

    }

    @Override
    public void onBackPressed() {
        // Treated exactly like the back button, so the caller sees RESULT_CANCELED either way.
        setResult(RESULT_CANCELED);
        finish();
    }

}
