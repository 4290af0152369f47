/*
 * Checks LoginOtpNew against AccountServer with account "player01", whose code is set to "123456"
 * before each test. The right code finishes the screen with RESULT_OK and a "jsonUser" extra
 * holding the user as JSON. An empty code gets the empty-code alert and a wrong one the server's
 * message, and in both cases the screen stays open.
 */
package com.dorbetor.intecom.vtc.login;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.text;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import com.dorbetor.intecom.vtc.vtclogin.R;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class LoginOtpNewTest {
    private LoginOtpNew screen;

    @Before
    public void setUp() {
        SdkScreens.reset();
        AccountServer.addAccount("player01", "secret12");
        AccountServer.setOtp("player01", "123456", true);
        screen = SdkScreens.open(LoginOtpNew.class, new Intent().putExtra("username", "player01").putExtra("password", "secret12"));
    }

    @Test
    public void signsInWithTheEnteredCode() throws Exception {
        // Waits for the guide text to name the account before typing, so the screen's setup has
        // run.
        await(() -> text(screen, R.id.tv_Otp_Guide).contains("OTP player01"));
        type(screen, R.id.edit_OTP_Code, "123456");
        click(screen, R.id.btn_Confirm);
        await(screen::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        // The result extra is a JSON string, and its accountName must be the user who signed in.
        JSONObject user = new JSONObject(shadowOf(screen).getResultIntent().getStringExtra("jsonUser"));
        assertEquals("player01", user.getString("accountName"));
    }

    @Test
    public void emptyAndWrongCodesAreRefused() throws Exception {
        click(screen, R.id.btn_Confirm);
        assertEquals(screen.getString(R.string.sdk_popup_loginotp_empty_otp), alert(screen));
        type(screen, R.id.edit_OTP_Code, "654321");
        click(screen, R.id.btn_Confirm);
        assertEquals("Mã xác thực không đúng", alert(screen));
        assertFalse(screen.isFinishing());
    }
}
