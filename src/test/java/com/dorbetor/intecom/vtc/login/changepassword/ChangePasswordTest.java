/*
 * Drives the change-password screen end to end against the local AccountServer. setUp signs in
 * from a bare game activity, opens Login and follows its change-password link, and each test fills
 * the form through change(). Results travel back the way the app passes them: back() hands the
 * finished screen's result to Login, which then shows the outcome.
 */
package com.dorbetor.intecom.vtc.login.changepassword;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.back;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.widget.Spinner;

import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.SdkScreens;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ChangePasswordTest {
    private Login login;
    private ChangePassword screen;

    @Before
    public void setUp() throws Exception {
        SdkScreens.reset();
        AccountServer.addAccount("player01", "secret12");
        // The OTP "123456" set here is the code change() must send for the server to accept the
        // change; any other code is refused by the server.
        AccountServer.setOtp("player01", "123456", false);
        Activity game = SdkScreens.game();
        // SignIn starts Login from the game activity, and next() opens it; the Login screen's
        // change-password link then starts ChangePassword.
        SDKManager.SignIn(game, 7);
        login = next(game);
        click(login, R.id.tv_Change_Password);
        screen = next(login);
    }

    /**
     * Selects the spinner entry first, then fills every field for player01 with its current
     * password and submits. Index 0 is the unselected method, which the screen refuses before
     * sending anything.
     */
    private void change(int otpType, String newPassword, String again, String code) {
        ((Spinner) screen.findViewById(R.id.sp_Otp_Type)).setSelection(otpType);
        type(screen, R.id.edit_UserName, "player01");
        type(screen, R.id.edit_Current_Password, "secret12");
        type(screen, R.id.edit_New_Password, newPassword);
        type(screen, R.id.edit_New_Password_2, again);
        type(screen, R.id.edit_Code, code);
        click(screen, R.id.btn_Confirm);
    }

    private void signIn(String password) {
        type(login, R.id.txt_UserName, "player01");
        type(login, R.id.txt_Password, password);
        click(login, R.id.btn_Login);
    }

    @Test
    public void newPasswordSignsInAndTheOldOneNoLonger() throws Exception {
        change(1, "newpass34", "newpass34", "123456");
        // The server reply arrives on another thread, so the screen is polled until it finishes
        // rather than checked at once.
        await(screen::isFinishing);
        back(screen, login);
        assertEquals(login.getString(R.string.sdk_popup_change_pass_success), alert(login));
        // The old password now fails with the server's wrong-credentials message, while the new
        // one below signs in and Login returns RESULT_OK to the game.
        signIn("secret12");
        assertEquals("Tên đăng nhập hoặc mật khẩu không đúng", alert(login));
        signIn("newpass34");
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
    }

    @Test
    public void fieldsAreCheckedAndAServerErrorShowsItsMessage() throws Exception {
        change(1, "", "", "123456");
        assertEquals("Nhập thông tin chưa đầy đủ", alert(screen));
        change(1, "newpass34", "newpass35", "123456");
        assertEquals("Mật khẩu không trùng nhau.", alert(screen));
        change(0, "newpass34", "newpass34", "123456");
        assertEquals("Chưa chọn phương thức xác thực", alert(screen));
        // The three refusals above are made on the device; the empty request log proves none of
        // them reached the server.
        assertTrue(AccountServer.requests.isEmpty());

        // "654321" differs from the OTP set in setUp, so this request does go out, and the
        // server's error is shown both as a Crouton and as a toast.
        change(1, "newpass34", "newpass34", "654321");
        assertEquals("Mã xác thực không đúng", alert(screen));
        assertEquals("Mã xác thực không đúng", ShadowToast.getTextOfLatestToast());
    }
}
