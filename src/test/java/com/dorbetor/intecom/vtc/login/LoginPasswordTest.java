/*
 * Checks that LoginPassword turns down an empty password with the empty-password alert, and that
 * tapping the forgot-password text starts ResetPassword as the next activity.
 */
package com.dorbetor.intecom.vtc.login;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.content.Intent;

import com.dorbetor.intecom.vtc.login.resetpassword.ResetPassword;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class LoginPasswordTest {

    @Test
    public void emptyPasswordIsRefusedAndForgetOpensResetPassword() throws Exception {
        SdkScreens.reset();
        LoginPassword screen = SdkScreens.open(LoginPassword.class, new Intent());
        // Nothing has been typed, so the password field is empty when login is clicked.
        click(screen, R.id.btn_Login);
        assertEquals(screen.getString(R.string.sdk_popup_register_empty_pass), alert(screen));
        click(screen, R.id.tvForgetPassword);
        assertTrue(next(screen) instanceof ResetPassword);
    }
}
