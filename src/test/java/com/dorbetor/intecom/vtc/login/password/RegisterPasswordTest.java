/*
 * Tests the screen that sets a password for a phone-number account, opened directly with the phone
 * number and an extra from AccountServer rather than through Login. A valid pair of passwords
 * registers the account and finishes with RESULT_OK, with the account details in the result
 * intent. Bad input is refused with an alert before any request, and the guide link opens the
 * terms screen.
 */
package com.dorbetor.intecom.vtc.login.password;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.webkit.WebView;
import android.widget.CheckBox;

import com.dorbetor.intecom.vtc.login.SdkScreens;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterPasswordTest {
    private static final String PHONE = "0912345678";
    private RegisterPassword screen;

    @Before
    public void setUp() {
        SdkScreens.reset();
        // EXTEND is built by AccountServer.phoneSign from the same phone number the screen
        // registers.
        screen = SdkScreens.open(RegisterPassword.class, new Intent()
                .putExtra("PHONE_NUMBER", PHONE).putExtra("EXTEND", AccountServer.phoneSign(PHONE, true)));
        ((CheckBox) screen.findViewById(R.id.checkbox_Guide)).setChecked(true);
    }

    /**
     * Fills both password fields and submits; the guide box stays checked unless a test clears it.
     */
    private void register(String password, String confirm) {
        type(screen, R.id.txt_Register_Password, password);
        type(screen, R.id.txt_Confirm_Password, confirm);
        click(screen, R.id.btn_Register);
    }

    @Test
    public void setsThePasswordAndReturnsTheAccount() throws Exception {
        register("secret12", "secret12");
        await(screen::isFinishing);
        // The result intent gives the caller the phone number as the account name, the plain
        // password and the success text. The server keeps only the password's MD5.
        assertEquals(Activity.RESULT_OK, shadowOf(screen).getResultCode());
        Intent data = shadowOf(screen).getResultIntent();
        assertEquals(PHONE, data.getStringExtra("accountName"));
        assertEquals("secret12", data.getStringExtra("password"));
        assertEquals("Đăng ký tài khoản " + PHONE + " thành công", data.getStringExtra("description"));
        assertEquals(HashUtil.md5("secret12"), AccountServer.account(PHONE).md5);
    }

    @Test
    public void passwordsAndGuideAreCheckedAndTheGuideLinkOpensTheTerms() throws Exception {
        register("", "");
        assertEquals(screen.getString(R.string.sdk_popup_register_empty_pass), alert(screen));
        register("secret12", "");
        assertEquals(screen.getString(R.string.sdk_popup_register_empty_repass), alert(screen));
        register("secret12", "secret13");
        assertEquals(screen.getString(R.string.sdk_reset_pw_otp_pass_incorrect), alert(screen));
        // "abc12" has 5 characters, one short of the 6-character minimum.
        register("abc12", "abc12");
        assertEquals("Mật khẩu của bạn phải dài từ 6 đến 18 ký tự", alert(screen));
        ((CheckBox) screen.findViewById(R.id.checkbox_Guide)).setChecked(false);
        // Valid passwords are still refused while the guide box is unchecked.
        register("secret12", "secret12");
        assertEquals(screen.getString(R.string.sdk_popup_empty_guide), alert(screen));
        // None of the refusals above reached the server.
        assertTrue(AccountServer.requests.isEmpty());

        // The guide link starts TermUse, which loads the terms page in its WebView.
        click(screen, R.id.tvGuide);
        TermUse terms = next(screen);
        assertEquals("https://portal.example/news/terms", shadowOf((WebView) terms.findViewById(R.id.webView)).getLastLoadedUrl());
    }
}
