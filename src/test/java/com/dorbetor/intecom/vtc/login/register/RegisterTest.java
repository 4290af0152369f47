/*
 * Covers the register screen that SDKManager.Register reaches: it starts Login from the game
 * activity, and Login at once starts Register. A registration finishes Register, and Login, on
 * receiving the result, fills its name and password fields and shows the success message. Tests
 * also check the empty-field alerts, the server's taken-name message, and a Google sign-in whose
 * token exchange fails without closing the screen.
 */
package com.dorbetor.intecom.vtc.login.register;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.back;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.text;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.SdkScreens;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Login login;
    private Register register;

    @Before
    public void setUp() throws Exception {
        SdkScreens.reset();
        Activity game = SdkScreens.game();
        SDKManager.Register(game, 7);
        login = next(game);
        // Login starts Register without any click, so the next started activity is already the
        // register screen.
        register = next(login);
    }

    @Test
    public void newAccountComesBackFilledInOnLogin() throws Exception {
        type(register, R.id.txt_Register_UserName, "player01");
        type(register, R.id.txt_Register_Password, "secret12");
        click(register, R.id.btn_Register);
        await(register::isFinishing);
        // back() passes Register's result to Login, which must fill both fields and show the
        // success Crouton. The server stores the MD5 of the password.
        back(register, login);
        assertEquals("player01", text(login, R.id.txt_UserName));
        assertEquals("secret12", text(login, R.id.txt_Password));
        assertEquals("Đăng ký tài khoản player01 thành công", alert(login));
        assertEquals(HashUtil.md5("secret12"), AccountServer.account("player01").md5);
    }

    @Test
    public void aGoogleTokenExchangeThatFailsClosesTheSpinnerWithAMessage() throws Exception {
        // The Google client id and secret are static fields shared by every test. They are saved
        // here and restored in finally, whatever the outcome.
        String clientId = VTCString.GOOGLE_CLIENT_ID, secret = VTCString.GOOGLE_CLIENT_SECRET;
        VTCString.GOOGLE_CLIENT_ID = Common.getConfigValue(register, VTCString.CONFIG_GG_CLIENT_ID); // as the SDK's start sets them
        VTCString.GOOGLE_CLIENT_SECRET = Common.getConfigValue(register, VTCString.CONFIG_GG_CLIENT_SECRET);
        try {
            // The next sign-in returns an account with this auth code, which the screen then tries
            // to exchange for tokens.
            GoogleSignInApi.nextAccount = new GoogleSignInAccount("auth-code-1");
            click(register, R.id.btn_Login_Google);
            // The Google button starts the sign-in activity for a result. Handing back RESULT_OK
            // resumes the flow, which shows a progress dialog.
            ShadowActivity.IntentForResult signIn = shadowOf(register).getNextStartedActivityForResult();
            shadowOf(register).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
            Dialog spinner = ShadowDialog.getLatestDialog();
            assertTrue(spinner.isShowing());
            // Google's token endpoint is out of reach here, so the exchange fails
            assertEquals(register.getString(R.string.sdk_popup_register_fail), alert(register));
            // After the failure Crouton, the progress dialog is gone and the register screen stays
            // open.
            assertFalse(spinner.isShowing());
            assertFalse(register.isFinishing());
        } finally {
            VTCString.GOOGLE_CLIENT_ID = clientId;
            VTCString.GOOGLE_CLIENT_SECRET = secret;
        }
    }

    @Test
    public void emptyFieldsAreRefusedAndATakenNameGetsTheServerMessage() throws Exception {
        click(register, R.id.btn_Register);
        assertEquals(register.getString(R.string.sdk_popup_register_empty_account), alert(register));
        type(register, R.id.txt_Register_UserName, "player01");
        click(register, R.id.btn_Register);
        assertEquals(register.getString(R.string.sdk_popup_register_empty_pass), alert(register));
        // The check names only the registration endpoint, so requests to other paths do not fail
        // it.
        assertFalse(AccountServer.requests.contains("POST /sdk/user/registerVtc"));

        // With a password filled in as well, the request goes out and the server refuses the
        // existing name.
        AccountServer.addAccount("player01", "other99");
        type(register, R.id.txt_Register_Password, "secret12");
        click(register, R.id.btn_Register);
        assertEquals("Tên tài khoản đã tồn tại", alert(register));
        assertFalse(register.isFinishing());
    }
}
