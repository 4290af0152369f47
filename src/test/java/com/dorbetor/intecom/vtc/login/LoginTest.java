/*
 * Runs sign-in flows from a game activity through SDKManager against AccountServer, which is
 * started and reset before each test and given a single account, "alice". signIn calls
 * SDKManager.SignIn and checks that Login was started with request code 7. It then builds that
 * Login from the started intent. The tests type and click, wait through SDKManagerTest.await, and
 * read results from the shadow activity, SDKManager.userModel and the saved preferences. Facebook,
 * Google and AppsFlyer results are set or read through LoginManager.nextResult,
 * GoogleSignInApi.nextAccount and the AppsFlyer events list.
 */
package com.dorbetor.intecom.vtc.login;

import static com.dorbetor.intecom.vtc.tracking.SDKManagerTest.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.dialog.DLInputUser;
import com.dorbetor.intecom.vtc.login.register.Register;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.tracking.SDKManagerTest;
import com.dorbetor.intecom.vtc.util.PreferenceUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.facebook.AccessToken;
import com.facebook.login.LoginManager;
import com.facebook.login.LoginResult;
import com.google.android.gms.auth.api.signin.GoogleSignInAccount;
import com.google.android.gms.auth.api.signin.GoogleSignInApi;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.IOException;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.util.ArrayList;
import java.util.List;

import accountserver.AccountServer;
import de.keyboardsurfer.android.widget.crouton.Crouton;

@RunWith(RobolectricTestRunner.class)
public class LoginTest {
    private Activity game;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        AccountServer.reset();
        AccountServer.addAccount("alice", "secret1");
        game = SDKManagerTest.startGame();
        Crouton.cancelAllCroutons(); // its queue outlives a test
    }

    /**
     * Takes the next activity started for a result from the shadow and checks its target class and
     * request code, so successive calls check launches in order.
     */
    private ShadowActivity.IntentForResult started(Activity from, Class<?> screen, int requestCode) {
        ShadowActivity.IntentForResult next = shadowOf(from).getNextStartedActivityForResult();
        assertEquals(screen.getName(), next.intent.getComponent().getClassName());
        assertEquals(requestCode, next.requestCode);
        return next;
    }

    private Login signIn() {
        SDKManager.SignIn(game, 7);
        return Robolectric.buildActivity(Login.class, started(game, Login.class, 7).intent).setup().get();
    }

    private static void type(Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    private static void click(Activity screen, int id) {
        screen.findViewById(id).performClick();
    }

    /**
     * Depth-first search of the view tree for a TextView whose whole text equals the string. It is
     * used for messages such as croutons, which the tests find by their text rather than by id.
     */
    private static boolean shows(View view, String text) {
        if (view instanceof TextView && ((TextView) view).getText().toString().equals(text)) return true;
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                if (shows(((ViewGroup) view).getChildAt(i), text)) return true;
        return false;
    }

    /**
     * Starts from the window's decor view so that views added outside the content layout are
     * searched too.
     */
    private static boolean shows(Activity screen, String text) {
        return shows(screen.getWindow().getDecorView(), text);
    }

    @Test
    public void nameAndPasswordSignInReturnsOkAndKeepsTheUser() throws Exception {
        Login login = signIn();
        type(login, R.id.txt_UserName, "alice");
        type(login, R.id.txt_Password, "secret1");
        ((CheckBox) login.findViewById(R.id.checkBox_SavePassword)).setChecked(true);
        click(login, R.id.btn_Login);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        AccountServer.Account alice = AccountServer.account("alice");
        assertEquals("alice", SDKManager.userModel.getAccountName());
        // After the login, preferences hold the token, account id and user name, AUTHEN_TYPE "0"
        // for a name and password login, and the account's password MD5.
        PreferenceUtil prefs = Common.getPreferenceUtil(login);
        assertEquals(SDKManager.userModel.getAccessToken(), prefs.getValueString(VTCString.ACCESS_TOKEN));
        assertEquals(String.valueOf(alice.id), prefs.getValueString(VTCString.ACCOUNT_ID));
        assertEquals("alice", prefs.getValueString(VTCString.USER_NAME));
        assertEquals("0", prefs.getValueString(VTCString.AUTHEN_TYPE));
        assertEquals(alice.md5, prefs.getValueString(VTCString.PASSWORD));
        // pushContent after the login
        await(() -> AccountServer.gameInfos.size() == 1);
        assertEquals("alice", AccountServer.gameInfos.get(0).optString("accountName"));
    }

    @Test
    public void emptyFieldIsRefusedBeforeAnyRequestAndWrongPasswordShowsTheServerMessage() throws Exception {
        Login login = signIn();
        type(login, R.id.txt_UserName, "alice");
        click(login, R.id.btn_Login);
        // With the password left empty, the local error shows and no /sdk/login request reaches
        // the server.
        await(() -> shows(login, login.getString(R.string.sdk_login_error_user_or_pass)));
        assertFalse(AccountServer.requests.toString().contains("/sdk/login"));

        // Clears the first message so that the next wait can only match the new one.
        Crouton.cancelAllCroutons();
        type(login, R.id.txt_Password, "secret2");
        click(login, R.id.btn_Login);
        await(() -> shows(login, "Tên đăng nhập hoặc mật khẩu không đúng"));
        assertFalse(login.isFinishing());
        // A failed login stores no access token, so the preference reads as "".
        assertEquals("", Common.getPreferenceUtil(login).getValueString(VTCString.ACCESS_TOKEN));
    }

    @Test
    public void registerAndChangeAccountOpenLogin() {
        PreferenceUtil prefs = Common.getPreferenceUtil(game);
        // changeAccount must clear a saved password and open Login with request code 8.
        prefs.setValueString(VTCString.PASSWORD, "c0ffee");
        SDKManager.changeAccount(game, 8);
        started(game, Login.class, 8);
        assertEquals("", prefs.getValueString(VTCString.PASSWORD));

        // Register opens Login with request code 9; that Login at once starts Register with
        // request code 1 and leaves Util.FLAG_REGISTER at 0.
        SDKManager.Register(game, 9);
        Login login = Robolectric.buildActivity(Login.class, started(game, Login.class, 9).intent).setup().get();
        started(login, Register.class, 1);
        assertEquals(0, Util.FLAG_REGISTER);
    }

    @Test
    public void serverAskingForACodeOpensLoginOtpAndTheCodeCompletesTheLogin() throws Exception {
        // The account now requires a code, so the login reply makes Login start LoginOtp with
        // request code 9.
        AccountServer.setOtp("alice", "246810", true);
        Login login = signIn();
        type(login, R.id.txt_UserName, "alice");
        type(login, R.id.txt_Password, "secret1");
        click(login, R.id.btn_Login);
        await(() -> shadowOf(login).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult otp = started(login, LoginOtp.class, 9);
        LoginOtp screen = Robolectric.buildActivity(LoginOtp.class, otp.intent).setup().get();
        // Waits for the guide text to load, recognised by a fragment of that text.
        await(() -> ((TextView) screen.findViewById(R.id.tv_Otp_Guide)).getText().toString().contains("gửi 8100"));
        click(screen, R.id.btn_Confirm);
        // Confirming with no code keeps the screen open; the right code finishes it at once, with
        // no server wait.
        assertFalse(screen.isFinishing()); // no code typed
        type(screen, R.id.edit_OTP_Code, "246810");
        click(screen, R.id.btn_Confirm);
        assertTrue(screen.isFinishing());
        // The OTP screen's result is handed to Login by hand through receiveResult, and Login then
        // finishes the sign-in.
        shadowOf(login).receiveResult(otp.intent, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", SDKManager.userModel.getAccountName());
    }

    @Test
    public void facebookTokenSignsInAndAnUnknownOneAsksForAName() throws Exception {
        // Binds "fb-token-1" to alice, so that token signs straight in and AUTHEN_TYPE is saved as
        // "1".
        AccountServer.linkSocial("3", "fb-token-1", "alice");
        Login login = signIn();
        LoginManager.nextResult = new LoginResult(new AccessToken("fb-token-1", "fb-user-1"));
        click(login, R.id.btn_LoginFacebook);
        await(login::isFinishing);
        assertEquals(Activity.RESULT_OK, shadowOf(login).getResultCode());
        assertEquals("alice", SDKManager.userModel.getAccountName());
        assertEquals("1", Common.getPreferenceUtil(login).getValueString(VTCString.AUTHEN_TYPE));

        // An unbound token makes Login ask for a user name in a DLInputUser dialog; entering "bob"
        // creates that account and signs in as bob.
        Login second = signIn();
        LoginManager.nextResult = new LoginResult(new AccessToken("fb-token-2", "fb-user-2"));
        click(second, R.id.btn_LoginFacebook);
        await(() -> ShadowDialog.getLatestDialog() instanceof DLInputUser);
        Dialog askName = ShadowDialog.getLatestDialog();
        ((EditText) askName.findViewById(R.id.etxt_input)).setText("bob");
        askName.findViewById(R.id.btnOK).performClick();
        await(second::isFinishing);
        assertEquals("bob", SDKManager.userModel.getAccountName());
        assertNotNull(AccountServer.account("bob"));
        List<android.util.Pair<String, java.util.Map<String, Object>>> events = AppsFlyerLib.getInstance().events;
        // The second-to-last AppsFlyer event must be the complete-registration event, so exactly
        // one event is logged after it.
        assertEquals("fb_mobile_complete_registration", events.get(events.size() - 2).first);
    }

    @Test
    public void googleSignInTakesItsCodeToGooglesTokenExchange() throws Exception {
        List<URI> outside = new ArrayList<>();
        ProxySelector system = ProxySelector.getDefault();
        // Calls to other hosts are recorded and then refused by throwing, so the test sees the
        // Google token exchange address without any outside traffic; the old selector is put back
        // in finally.
        ProxySelector.setDefault(new ProxySelector() { // stops any call that would leave this machine
            @Override
            public List<Proxy> select(URI uri) {
                if (uri.getHost().equals("127.0.0.1")) return List.of(Proxy.NO_PROXY);
                outside.add(uri);
                throw new SecurityException("no outside network in tests");
            }

            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
        try {
            Login login = signIn();
            GoogleSignInApi.nextAccount = new GoogleSignInAccount("auth-code-1");
            click(login, R.id.btn_LoginGoogle);
            ShadowActivity.IntentForResult signIn = shadowOf(login).getNextStartedActivityForResult();
            // Google sign-in is launched with the sign-in action and request code 0.
            assertEquals(GoogleSignInApi.ACTION_SIGN_IN + " 0", signIn.intent.getAction() + " " + signIn.requestCode);
            // An OK result with an empty intent makes Login go on with the account from
            // nextAccount; the first outside address it tries is recorded and checked next.
            shadowOf(login).receiveResult(signIn.intent, Activity.RESULT_OK, new Intent());
            await(() -> !outside.isEmpty());
            assertEquals("https://www.googleapis.com/", outside.get(0).toString());
        } finally {
            ProxySelector.setDefault(system);
        }
    }

    @Test
    public void spinnerAndSetDefaultLanguageSwitchTheTexts() throws Exception {
        Login login = signIn();
        Button button = login.findViewById(R.id.btn_Login);
        assertEquals("Đăng nhập", button.getText().toString());
        ((Spinner) login.findViewById(R.id.spLanguage)).setSelection(1);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("Log in", button.getText().toString());

        // setDefaultLanguage applies to the next Login that is built. The last call puts back
        // "vi", so later tests start with Vietnamese texts.
        SDKManager.setDefaultLanguage("vi");
        assertEquals("Đăng nhập", signIn().<Button>findViewById(R.id.btn_Login).getText().toString());
        SDKManager.setDefaultLanguage("eng");
        assertEquals("Log in", signIn().<Button>findViewById(R.id.btn_Login).getText().toString());
        SDKManager.setDefaultLanguage("vi");
    }
}
