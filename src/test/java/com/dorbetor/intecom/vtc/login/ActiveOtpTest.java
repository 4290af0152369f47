/*
 * Drives the ActiveOtp screen against AccountServer through the SdkScreens helpers, with
 * SdkScreens.reset before each test so state does not carry over. phoneIntent builds the extras
 * for a phone registration. The tests type the code the server sent to PHONE and click activate.
 * They then check the stored password hash, the result passed back to the host screen, and the
 * alerts for empty, short or wrong codes, a number already held and a refused request.
 */
package com.dorbetor.intecom.vtc.login;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.back;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.text;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class ActiveOtpTest {
    private static final String PHONE = "0912345678";

    @Before
    public void setUp() {
        SdkScreens.reset();
    }

    /** The extras RegisterFragment's phone branch gives ActiveOtp. */
    private static Intent phoneIntent(String accountUsingNumber) {
        // The accountUsingNumber argument fills ACCOUNT_USING_NUMBER; an empty value is used where
        // no other account is shown for the number.
        return new Intent(RuntimeEnvironment.getApplication(), ActiveOtp.class)
                .putExtra("EXTEND", AccountServer.phoneSign(PHONE, false)).putExtra("PASSWORD", "secret12")
                .putExtra("ACCOUNT_USING_NUMBER", accountUsingNumber).putExtra("PHONE_ACTIVE", PHONE)
                .putExtra("CAPTCHA_TOKEN", "");
    }

    @Test
    public void codeActivatesThePhoneAccountAndSignsIn() throws Exception {
        // Starting from RegisterNew and launching ActiveOtp from its first fragment with request
        // code 10 lets the result return through that fragment and close the host.
        FragmentActivity host = SdkScreens.open(RegisterNew.class, new Intent());
        Fragment register = host.getSupportFragmentManager().getFragments().get(0);
        register.startActivityForResult(phoneIntent(""), 10);
        ActiveOtp otp = next(host);
        // Waits until the guide text names the phone, then checks that the title is the
        // new-registration title.
        await(() -> text(otp, R.id.tv_Otp_Guide).contains("số điện thoại " + PHONE));
        assertEquals(otp.getString(R.string.sdk_register_otp_titile_new), text(otp, R.id.tv_Active_Title));

        type(otp, R.id.edit_OTP_Code, AccountServer.sms.get(PHONE));
        click(otp, R.id.btn_Active);
        // The right code finishes the screen only after the account exists with the MD5 of the
        // "PASSWORD" extra.
        await(otp::isFinishing);
        assertEquals(HashUtil.md5("secret12"), AccountServer.account(PHONE).md5);
        // back hands the result to the host, which then finishes with RESULT_OK and signs in with
        // the phone number as the account name.
        back(otp, host);
        assertTrue(host.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(host).getResultCode());
        assertEquals(PHONE, SDKManager.userModel.getAccountName());
    }

    @Test
    public void aRefusedLastStepCanBeTriedAgain() throws Exception {
        ActiveOtp otp = SdkScreens.open(ActiveOtp.class, phoneIntent(""));
        type(otp, R.id.edit_OTP_Code, AccountServer.sms.get(PHONE));
        otp.findViewById(R.id.btn_Active).performClick();
        long end = System.currentTimeMillis() + 15000;
        // isIdle stays true while nothing is queued. The loop ends once the reply to the code
        // check has been posted to the main thread but has not yet run, so refuseNext set next
        // applies to the registration request that follows.
        while (shadowOf(Looper.getMainLooper()).isIdle()) { // the code's reply waits on the main thread
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
        }
        AccountServer.refuseNext = "/sdk/user/registerVtcByMobile";
        SdkScreens.idle();
        // The refused registration shows the busy message and keeps the screen open, so a second
        // click can complete the activation.
        assertEquals("Hệ thống đang bận, vui lòng thử lại", alert(otp));

        click(otp, R.id.btn_Active);
        await(otp::isFinishing);
        assertEquals(HashUtil.md5("secret12"), AccountServer.account(PHONE).md5);
    }

    @Test
    public void wrongCodesAndAHeldNumberAreRefused() throws Exception {
        ActiveOtp otp = SdkScreens.open(ActiveOtp.class, phoneIntent("0987654321"));
        // The number that holds the account is shown masked: its first three digits, then seven
        // stars.
        assertEquals(otp.getString(R.string.sdk_all_login_smsplus, "098*******"), text(otp, R.id.tvSMSPlus));
        type(otp, R.id.edit_OTP_Code, "");
        click(otp, R.id.btn_Active);
        assertEquals(otp.getString(R.string.sdk_popup_loginotp_empty_otp), alert(otp));
        type(otp, R.id.edit_OTP_Code, "12345");
        click(otp, R.id.btn_Active);
        assertEquals("Mã xác thực OTP bao gồm 6 ký tự", alert(otp));
        // Both empty and five-digit codes are turned down on the screen itself, so no registration
        // reaches the server.
        assertTrue(AccountServer.registrations.isEmpty());

        String code = AccountServer.sms.get(PHONE);
        // Picks a code sure to differ from the real one: "111111" if the sent code happens to be
        // "000000", otherwise "000000".
        type(otp, R.id.edit_OTP_Code, code.equals("000000") ? "111111" : "000000");
        click(otp, R.id.btn_Active);
        assertEquals("Mã xác thực không đúng", alert(otp));
        // Once the phone is bound to another account, even the right code gets the
        // number-already-exists alert.
        AccountServer.addAccount(PHONE, "other99");
        type(otp, R.id.edit_OTP_Code, code);
        click(otp, R.id.btn_Active);
        assertEquals(otp.getString(R.string.sdk_so_dien_thoai_da_ton_tai), alert(otp));
    }
}
