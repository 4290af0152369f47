/*
 * Covers the registration screen reached from Login's register link, whose form lives in a
 * fragment hosted by a FragmentActivity. Tests check that the terms box gates the button, that
 * local field checks stop a request, and that the server refuses a taken name. They also check how
 * a captcha token from SafetyNetClient or from the captcha dialog's JavaScript bridge reaches the
 * registration. The terms and policy pages appear in a bottom sheet held as a child fragment of
 * the register fragment. A successful registration signs the player in: Login finishes with
 * RESULT_OK and the shared user model is filled from the server's account.
 */
package com.dorbetor.intecom.vtc.login.fragment;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.back;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.webkit.WebView;
import android.widget.CheckBox;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;

import com.dorbetor.intecom.vtc.dialog.DLInputCaptcha;
import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.SdkScreens;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.google.android.gms.safetynet.SafetyNetClient;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterFragmentTest {
    private Activity game;
    private Login login;
    private FragmentActivity screen;

    @Before
    public void setUp() throws Exception {
        SdkScreens.reset();
        game = SdkScreens.game();
        SDKManager.SignIn(game, 7);
        login = next(game);
        click(login, R.id.tv_Register);
        screen = next(login);
    }

    private void register(String name, String password, String confirm) {
        type(screen, R.id.txt_Register_UserName, name);
        type(screen, R.id.txt_Register_Password, password);
        type(screen, R.id.txt_Register_Confirm_Password, confirm);
        click(screen, R.id.btn_Register);
    }

    @Test
    public void registersSignsInAndTheGameGetsOk() throws Exception {
        // The register button follows the terms checkbox: unchecked disables it, and checked
        // enables it again.
        CheckBox terms = screen.findViewById(R.id.checkBoxRegister);
        terms.setChecked(false);
        assertFalse(screen.findViewById(R.id.btn_Register).isEnabled());
        terms.setChecked(true);
        assertTrue(screen.findViewById(R.id.btn_Register).isEnabled());

        register("player01", "secret12", "secret12");
        await(screen::isFinishing);
        // reset() leaves SITE_KEY empty, so no captcha is fetched and the recorded registration
        // carries an empty token.
        assertEquals("", AccountServer.registrations.get(0).getString("capchaToken"));
        back(screen, login);
        assertTrue(login.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("player01", SDKManager.userModel.getAccountName());
        // The account id the SDK stores is the server's numeric id as a string, and a non-empty
        // access token shows the sign-in completed.
        assertEquals(String.valueOf(AccountServer.account("player01").id), SDKManager.userModel.getAccountId());
        assertFalse(SDKManager.userModel.getAccessToken().isEmpty());
    }

    @Test
    public void fieldsAreCheckedBeforeAnyRequest() throws Exception {
        register("", "secret12", "secret12");
        assertEquals(screen.getString(R.string.sdk_popup_register_empty_account), alert(screen));
        register("player01", "", "");
        assertEquals(screen.getString(R.string.sdk_popup_register_empty_pass), alert(screen));
        // Both length cases sit just outside the accepted range: "abc12" has 5 characters and the
        // next password has 19, against the 6 to 18 allowed.
        String length = "Mật khẩu của bạn phải dài từ 6 đến 18 ký tự";
        register("player01", "abc12", "abc12");
        assertEquals(length, alert(screen));
        register("player01", "abcdefghij123456789", "abcdefghij123456789");
        assertEquals(length, alert(screen));
        register("player01", "secret12", "");
        assertEquals(screen.getString(R.string.sdk_popup_register_empty_repass), alert(screen));
        register("player01", "secret12", "secret13");
        assertEquals(screen.getString(R.string.sdk_popup_register_error_repass), alert(screen));
        // Every case above is refused on the device, so the server log stays empty until the
        // taken-name case below.
        assertTrue(AccountServer.requests.isEmpty());

        // Registering a name that already exists makes the server answer with its own message, and
        // the screen stays open for another try.
        AccountServer.addAccount("player01", "other99");
        register("player01", "secret12", "secret12");
        assertEquals("Tên tài khoản đã tồn tại", alert(screen));
        assertFalse(screen.isFinishing());
    }

    @Test
    public void withASiteKeyTheCaptchaTokenGoesWithTheRegistration() throws Exception {
        // Any non-empty site key makes registration fetch a captcha token before sending the
        // request.
        Util.SITE_KEY = "site-key";
        register("player01", "secret12", "secret12");
        // No token has been supplied to SafetyNetClient yet, so the screen shows a toast and sends
        // nothing.
        assertEquals("Không lấy được dữ liệu captcha. Vui lòng thử lại", ShadowToast.getTextOfLatestToast());
        assertTrue(AccountServer.requests.isEmpty());

        // Once SafetyNetClient hands out a token, the same click registers, and the token is sent
        // in the capchaToken field.
        SafetyNetClient.nextToken = "captcha-token";
        click(screen, R.id.btn_Register);
        await(screen::isFinishing);
        assertEquals("captcha-token", AccountServer.registrations.get(0).getString("capchaToken"));
    }

    @Test
    public void aCaptchaErrorIsNoTokenAndTheCaptchaStaysOpen() {
        List<String> tokens = new ArrayList<>();
        // The dialog hands each accepted token to the callback, collected here. The page talks to
        // the dialog through the JavaScript interface named "totDevice".
        DLInputCaptcha captcha = new DLInputCaptcha(screen, tokens::add);
        captcha.show();
        DLInputCaptcha.WebAppInterface page = (DLInputCaptcha.WebAppInterface)
                shadowOf((WebView) captcha.findViewById(R.id.webViewCaptcha)).getJavascriptInterface("totDevice");
        // The message "error" is not treated as a token: nothing is delivered and the dialog stays
        // up. A real token is then delivered once and closes it.
        page.postMessage("error");
        assertTrue(tokens.isEmpty());
        assertTrue(captcha.isShowing());
        page.postMessage("captcha-token");
        assertEquals(List.of("captcha-token"), tokens);
        assertFalse(captcha.isShowing());
    }

    @Test
    public void aPolicyPageThatLoadsNoResourceFinishesWithTheSheetOpen() throws Exception {
        click(screen, R.id.tvPolicy);
        // The register fragment is the activity's first fragment, and the policy sheet opened by
        // the link is its first child fragment.
        Fragment register = screen.getSupportFragmentManager().getFragments().get(0);
        PolicyFragment policy = (PolicyFragment) register.getChildFragmentManager().getFragments().get(0);
        WebView page = policy.getView().findViewById(R.id.webViewPolicy);
        // Finishing the page load by hand, with no resource loaded, must leave the sheet open.
        shadowOf(page).getWebViewClient().onPageFinished(page, shadowOf(page).getLastLoadedUrl());
        assertTrue(policy.getDialog().isShowing());
    }

    @Test
    public void termsAndPolicyOpenInABottomSheetThatCloses() throws Exception {
        Fragment register = screen.getSupportFragmentManager().getFragments().get(0);
        // Each link opens its own page in the sheet. After the close icon and an idle pass, the
        // child fragment manager is empty again, so the next link starts from a fresh state.
        for (int link : new int[]{R.id.tvTerms, R.id.tvPolicy}) {
            click(screen, link);
            PolicyFragment policy = (PolicyFragment) register.getChildFragmentManager().getFragments().get(0);
            assertTrue(policy.getDialog().isShowing());
            String url = shadowOf((WebView) policy.getView().findViewById(R.id.webViewPolicy)).getLastLoadedUrl();
            assertEquals(link == R.id.tvTerms ? "https://game-portal.example/news/terms-of-use"
                    : "https://game-portal.example/news/privacy-policy", url);
            policy.getView().findViewById(R.id.ivClosePolicy).performClick();
            SdkScreens.idle();
            assertTrue(register.getChildFragmentManager().getFragments().isEmpty());
        }
    }
}
