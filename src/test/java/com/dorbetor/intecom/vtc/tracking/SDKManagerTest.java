/*
 * Checks SDKManager's start, sign-out, reporting, popup and Facebook sharing against the local
 * account server and test doubles for the tracking and sharing libraries. startGame brings up a
 * game activity with a fresh SDK connection and waits until the tracking-id reply has set
 * VTCString.GA_ID; the other test files reuse it together with await. Server-side effects are read
 * from AccountServer.activities and AccountServer.requests. Tracker hits, tracking-library events
 * and share calls are read from the test doubles' static lists. A nested activity serves a copy of
 * the SDK config without its notification line to test the start path that depends on it.
 */
package com.dorbetor.intecom.vtc.tracking;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.os.Looper;
import android.provider.Settings;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.appsflyer.AppsFlyerLib;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.enums.TypeActionHitActivity;
import com.dorbetor.intecom.vtc.service.RegistrationService;
import com.dorbetor.intecom.vtc.util.PreferenceUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.facebook.share.model.ShareLinkContent;
import com.facebook.share.model.SharePhotoContent;
import com.facebook.share.widget.ShareDialog;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UncheckedIOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class SDKManagerTest {
    /**
     * The handler in place when this test instance is built is put back in tearDown, so a handler
     * set during a test does not carry into later tests.
     */
    private final Thread.UncaughtExceptionHandler crashHandler = Thread.getDefaultUncaughtExceptionHandler();
    private Application app;
    private Activity game;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        AccountServer.reset();
        // The config the server returns for this client hides the Google button and supplies the
        // site key the start test expects.
        AccountServer.Client client = AccountServer.client("local-game-client");
        client.showGoogleButton = 0;
        client.siteKey = "site-key-1";
        app = RuntimeEnvironment.getApplication();
        game = startGame();
    }

    @After
    public void tearDown() {
        Thread.setDefaultUncaughtExceptionHandler(crashHandler);
    }

    /** The game's activity once it has started the SDK and the tracking-id reply has arrived. */
    public static Activity startGame() throws Exception {
        // the SDK's connection is static: one made in an earlier test would answer that test's Application
        Field connection = SDKManager.class.getDeclaredField("vtcConnection");
        connection.setAccessible(true);
        // Clearing the static field makes initStartSDK open a new connection for this test's
        // Application.
        connection.set(null, null);
        Application app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718"); // a device has one
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // Cleared first so the wait below sees the value from this start, not one left by an
        // earlier test.
        VTCString.GA_ID = null;
        SDKManager.initStartSDK(game);
        await(() -> VTCString.GA_ID != null);
        // Started activities are dropped so tests see only what they cause; started services stay
        // queued for the start test.
        shadowOf(app).clearNextStartedActivities();
        return game;
    }

    public static void await(BooleanSupplier done) throws InterruptedException {
        // Up to 500 rounds, each moving the main looper 20 ms ahead and sleeping 20 ms of real
        // time so background replies can arrive: about 10 s before the final check fails.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(20);
        }
        assertTrue(done.getAsBoolean());
    }

    private static List<Integer> activityTypes() {
        List<Integer> types = new ArrayList<>();
        // The list is iterated under its own monitor, and optInt gives 0 for an activity with no
        // activityType, so the result keeps arrival order.
        synchronized (AccountServer.activities) {
            for (JSONObject a : AccountServer.activities) types.add(a.optInt("activityType"));
        }
        return types;
    }

    @Test
    public void startReadsConfigTrackingIdThenLogsInstallAndOpenAfterDeviceToken() throws Exception {
        assertEquals("site-key-1", Util.SITE_KEY);
        assertEquals(0, Util.SHOW_GG_BTN);
        assertEquals(1, Util.SHOW_FB_BTN);
        assertEquals("UA-local-game-client-1", VTCString.GA_ID);
        assertEquals("local-facebook-app", VTCString.FACEBOOK_APP_ID);
        // The SDK starts Services first and then RegistrationService, whose intent is kept to run
        // by hand.
        assertEquals(Services.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
        Intent token = shadowOf(app).getNextStartedService();
        assertEquals(RegistrationService.class.getName(), token.getComponent().getClassName());
        // Nothing is reported to the server before the device-token service has run.
        assertTrue(AccountServer.activities.isEmpty());

        // The test runner does not run started services, so the registration service is created
        // and started here with the SDK's own intent.
        Robolectric.buildService(RegistrationService.class, token).create().startCommand(0, 1);
        await(() -> activityTypes().size() == 3);
        assertTrue(AccountServer.requests.contains("GET /sdk/app/firstinstall"));
        // Install and first open come before open, and the third activity carries the device
        // token.
        assertEquals(List.of(Util.ACTION_INSTALL, Util.ACTION_FIRST_OPEN, Util.ACTION_OPEN), activityTypes());
        assertEquals(VTCString.DEVICE_TOKEN, AccountServer.activities.get(2).optString("deviceToken"));
        // The install flag is kept in preferences as the string "true".
        assertEquals("true", Common.getPreferenceUtil(app).getValueString("INSTALLED_FLAG"));
    }

    @Test
    public void signoutClearsTheSessionAndCallsTheGame() {
        PreferenceUtil prefs = Common.getPreferenceUtil(app);
        prefs.setValueString(VTCString.ACCESS_TOKEN, "token-1");
        prefs.setValueString(VTCString.ACCOUNT_ID, "100001");
        prefs.setValueString(VTCString.AUTHEN_TYPE, "1");
        prefs.setValueString(VTCString.USER_NAME, "alice");
        boolean[] called = {false};
        SDKManager.setOnSignOutCallBack(() -> called[0] = true);
        // Sign-out calls the game's callback and empties the token, account id and authentication
        // type.
        SDKManager.Signout();
        assertTrue(called[0]);
        assertEquals("", prefs.getValueString(VTCString.ACCESS_TOKEN));
        assertEquals("", prefs.getValueString(VTCString.ACCOUNT_ID));
        assertEquals("", prefs.getValueString(VTCString.AUTHEN_TYPE));
        assertEquals("alice", prefs.getValueString(VTCString.USER_NAME)); // kept to fill the next sign-in
    }

    @Test
    public void reportsReachTheServerGoogleAnalyticsAndAppsFlyer() throws Exception {
        // A null extension value ends up stored as the four-letter string "null".
        SDKManager.updateGameInfo("server-2", null);
        assertEquals("server-2", VTCString.SERVER_GAME);
        assertEquals("null", VTCString.EXTENTIONDATA);

        SDKManager.hitActivity(TypeActionHitActivity.TYPE_ACTION_OTHER, "alice", 100001, "levelUp", 5);
        await(() -> activityTypes().size() == 1);
        SDKManager.AnalyticsAppEvent(game, "game", "tutorial", "alice", 1, Util.ACTION_CLICK);
        await(() -> activityTypes().size() == 2);
        SDKManager.AnalyticsPaymentEvent(game, "iap", "alice", "20000", "", "card");
        await(() -> activityTypes().size() == 3);
        // The hit with TYPE_ACTION_OTHER arrives as type 0, the app event as ACTION_CLICK and the
        // payment event as type 6.
        assertEquals(List.of(0, Util.ACTION_CLICK, 6), activityTypes());
        JSONObject hit = AccountServer.activities.get(0);
        // The action name is sent upper-cased ("levelUp" becomes "LEVELUP") along with the amount
        // 5.
        assertEquals("LEVELUP", hit.optString("activityTypeExtend"));
        assertEquals(5, hit.optInt("amount"));
        assertEquals("tutorial", AccountServer.activities.get(1).getJSONObject("trackingModel").optString("action"));
        assertEquals("20000", AccountServer.activities.get(2).getJSONObject("trackingModel").optString("value"));

        // the login event goes to Google Analytics only
        SDKManager.AnalyticsLoginEvent("vtc", "");
        // The login event's action shows as "&ea" in the last hit of the tracker for the current
        // GA_ID.
        List<Map<String, String>> hits = SDKManager.getDefaultTracker(app, VTCString.GA_ID).hits;
        assertEquals("Login", hits.get(hits.size() - 1).get("&ea"));
        // The count is still 3, so the login event reached the server as no activity.
        assertEquals(3, AccountServer.activities.size());

        SDKManager.CompleteTutorial(game);
        SDKManager.LevelAchieved(game);
        List<android.util.Pair<String, Map<String, Object>>> events = AppsFlyerLib.getInstance().events;
        // The two calls add the tutorial-completion event and then the level-achieved event, in
        // that order, as the last two tracking-library events.
        assertEquals("af_tutorial_completion", events.get(events.size() - 2).first);
        assertEquals("af_level_achieved", events.get(events.size() - 1).first);
    }

    @Test
    public void popupShowsTheMessageAndShareHandsContentToFacebook() {
        SDKManager.showPopupSuccess("Bạn đã nhận 100 vàng");
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        assertEquals("Bạn đã nhận 100 vàng", ((TextView) popup.getContentView().findViewById(R.id.tv_Vang)).getText().toString());
        // The popup's OK button dismisses it.
        popup.getContentView().findViewById(R.id.btnOK).performClick();
        assertFalse(popup.isShowing());

        // The share dialog double keeps its shown list and install switch in static fields, so
        // both are reset first.
        ShareDialog.shown.clear();
        ShareDialog.appInstalled = false;
        SDKManager.shareFacebook("https://example.com/game");
        // Without the Facebook app the SDK only toasts, and no content reaches the dialog.
        assertEquals(app.getString(R.string.dont_installed_facebook), ShadowToast.getTextOfLatestToast());
        assertTrue(ShareDialog.shown.isEmpty());
        ShareDialog.appInstalled = true;
        Bitmap shot = Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888);
        SDKManager.shareFacebook("https://example.com/game");
        SDKManager.shareFacebook(shot);
        // The switch is put back straight after the two shares so later tests start without the
        // app.
        ShareDialog.appInstalled = false;
        // A URL share hands over link content and a bitmap share hands over photo content holding
        // the very same bitmap.
        assertEquals("https://example.com/game", ((ShareLinkContent) ShareDialog.shown.get(0)).contentUrl.toString());
        assertSame(shot, ((SharePhotoContent) ShareDialog.shown.get(1)).photos.get(0).bitmap);
    }

    /** A game whose SDK config has no NOTIFICATION line. */
    public static class NoNotificationSetting extends Activity {
        /**
         * Built once, on the first call that has resources to wrap.
         */
        private Resources config;

        @Override
        public Resources getResources() {
            Resources shipped = super.getResources();
            // super.getResources() can return null before the activity is fully set up; in that
            // case nothing is wrapped and null is passed on.
            if (config == null && shipped != null) {
                config = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
                    @Override
                    public InputStream openRawResource(int id) {
                        // Only the SDK config resource is changed; every other raw resource is
                        // read as shipped.
                        if (id != R.raw.sdkconfig) {
                            return super.openRawResource(id);
                        }
                        // The whole config is read as UTF-8 and "NOTIFICATION=all" is removed, so
                        // the key is missing rather than set to another value.
                        try (InputStream in = super.openRawResource(id)) {
                            return new ByteArrayInputStream(new String(in.readAllBytes(), StandardCharsets.UTF_8)
                                    .replace("NOTIFICATION=all", "").getBytes(StandardCharsets.UTF_8));
                        } catch (IOException e) {
                            // openRawResource cannot throw a checked exception, so a read failure
                            // is rethrown unchecked.
                            throw new UncheckedIOException(e);
                        }
                    }
                };
            }
            return config == null ? shipped : config;
        }
    }

    @Test
    public void startWithNoNotificationSettingAsksForTheOverlayAsWithAll() {
        Activity noSetting = Robolectric.buildActivity(NoNotificationSetting.class).setup().get();
        // Confirms the config value really is absent before the SDK starts.
        assertNull(Common.getConfigValue(noSetting, VTCString.CONFIG_NOTIFICATION));
        SDKManager.initStartSDK(noSetting);
        // With no setting the SDK still asks for the overlay permission, as it does for "all".
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, shadowOf(app).getNextStartedActivity().getAction());
    }
}
