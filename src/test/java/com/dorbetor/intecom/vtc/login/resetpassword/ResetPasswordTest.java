/*
 * Exercises the reset-password flow from Login. ResetPassword takes the account name,
 * ResetPasswordType picks phone or email, and ResetPasswordOTP takes the new password with a code
 * or the email address. Each step is its own activity, so results are handed back one screen at a
 * time with back(). setUp gives player01 an email and a known OTP so both methods can succeed.
 */
package com.dorbetor.intecom.vtc.login.resetpassword;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.back;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.text;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;

import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.RegisterNew;
import com.dorbetor.intecom.vtc.login.SdkScreens;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ResetPasswordTest {
    private Login login;
    private ResetPassword reset;
    private ResetPasswordType choice;

    @Before
    public void setUp() throws Exception {
        SdkScreens.reset();
        AccountServer.addAccount("player01", "secret12").email = "p1@mail.example";
        AccountServer.setOtp("player01", "123456", false);
        Activity game = SdkScreens.game();
        SDKManager.SignIn(game, 7);
        login = next(game);
        click(login, R.id.tv_ResetPassword);
        reset = next(login);
    }

    /**
     * Runs the first two screens: submits the account name, then presses the phone or email button
     * on the choice screen, and returns the final form. choice is kept so the footer test can pass
     * results back through it.
     */
    private ResetPasswordOTP choose(int button) throws Exception {
        type(reset, R.id.edit_UserName, "player01");
        click(reset, R.id.btn_Confirm);
        choice = next(reset);
        click(choice, button);
        return next(choice);
    }

    /**
     * Fills the new password, its confirmation and the code field, then submits. In the email flow
     * the code field holds the email address.
     */
    private void confirm(ResetPasswordOTP otp, String password, String again, String code) {
        type(otp, R.id.edit_New_Password, password);
        type(otp, R.id.edit_New_Password_Confirm, again);
        type(otp, R.id.edit_OTP_Code, code);
        click(otp, R.id.btn_Confirm);
    }

    @Test
    public void resetsByPhoneCode() throws Exception {
        ResetPasswordOTP otp = choose(R.id.btn_Phone);
        // The guide text names the account and comes from the server, so it is awaited before
        // submitting.
        await(() -> text(otp, R.id.tv_Otp_Guide).equals("Soạn tin OTP player01 gửi 8100 để nhận mã xác thực."));
        confirm(otp, "newpass34", "newpass34", "123456");
        assertEquals(otp.getString(R.string.sdk_popup_reset_password_success), alert(otp));
        // The accepted code "123456" matches the OTP set in setUp, and the server now holds the
        // MD5 of the new password.
        assertEquals(HashUtil.md5("newpass34"), AccountServer.account("player01").md5);
    }

    @Test
    public void resetsByEmail() throws Exception {
        ResetPasswordOTP otp = choose(R.id.btn_Email);
        // The email flow leaves both password fields empty. A wrong address gets the server's
        // toast; the account's own address then succeeds and records a mail for player01.
        confirm(otp, "", "", "other@mail.example");
        await(() -> "Email không đúng với email của tài khoản".equals(ShadowToast.getTextOfLatestToast()));
        confirm(otp, "", "", "p1@mail.example");
        assertEquals(otp.getString(R.string.sdk_popup_reset_password_success), alert(otp));
        assertEquals("player01", AccountServer.mails.get(0).getString("accountName"));
    }

    @Test
    public void emptyAndMismatchedFieldsAreRefused() throws Exception {
        click(reset, R.id.btn_Confirm);
        assertEquals(reset.getString(R.string.sdk_popup_reset_password_empty_account), alert(reset));
        ResetPasswordOTP otp = choose(R.id.btn_Phone);
        // Each row pairs with the message at the same index: empty password, empty confirmation, a
        // mismatch ("a" against "b"), then an empty code.
        String[][] cases = {{"", "", "1"}, {"a", "", "1"}, {"a", "b", "1"}, {"a", "a", ""}};
        int[] messages = {R.string.sdk_reset_pw_otp_empty_pass, R.string.sdk_reset_pw_otp_empty_pass_confirm,
                R.string.sdk_reset_pw_otp_pass_incorrect, R.string.sdk_reset_pw_otp_empty_otp};
        for (int i = 0; i < cases.length; i++) {
            confirm(otp, cases[i][0], cases[i][1], cases[i][2]);
            assertEquals(otp.getString(messages[i]), ShadowToast.getTextOfLatestToast());
        }
        // Only POST requests are ruled out, so requests of other methods made while reaching this
        // form do not fail the check.
        assertTrue(AccountServer.requests.stream().noneMatch(r -> r.startsWith("POST")));
    }

    @Test
    public void footerLinksCarryTheirResultsBackToLogin() throws Exception {
        ResetPasswordOTP otp = choose(R.id.btn_Phone);
        // The login footer closes the whole chain. Each screen's result passes back to its parent,
        // ResetPassword ends with result code -2, and Login starts nothing.
        click(otp, R.id.tv_Login_Footer);
        back(otp, choice);
        back(choice, reset);
        back(reset, login);
        assertEquals(-2, shadowOf(reset).getResultCode());
        assertNull(shadowOf(login).getNextStartedActivity());

        click(login, R.id.tv_ResetPassword);
        reset = next(login);
        otp = choose(R.id.btn_Email);
        // The register footer goes back through the same chain, but this time Login starts
        // RegisterNew.
        click(otp, R.id.tv_Register_Footer);
        back(otp, choice);
        back(choice, reset);
        back(reset, login);
        assertEquals(RegisterNew.class.getName(), shadowOf(login).getNextStartedActivity().getComponent().getClassName());
    }
}
