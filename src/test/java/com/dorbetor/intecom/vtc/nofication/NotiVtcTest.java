/*
 * Tests push notices from delivery to confirmation. A push reaches the SDK through a broadcast
 * that starts GcmIntentService, through GcmListenerServices, or by a direct call to
 * NotiVtc.notiHandle. The notice is posted as a notification when another app is in front, and
 * shown as a dialog when this app's task is on top. Posting or showing a notice sends a RECEIVED
 * confirm to the local AccountServer, and pressing OK on the dialog sends CLICKED. The tests
 * choose the top app through the shadow ActivityManager, serve a picture from a local HTTP server,
 * and route confirms through an HTTP proxy set in setUp.
 */
package com.dorbetor.intecom.vtc.nofication;

import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.AdaptiveIconDrawable;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.provider.Settings;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.vtclogin.R;
import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.sun.net.httpserver.HttpServer;

import accountserver.AccountServer;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import java.awt.image.BufferedImage;
import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.URI;
import java.nio.charset.StandardCharsets;
import java.util.Collections;
import java.util.List;

import javax.imageio.ImageIO;

@RunWith(RobolectricTestRunner.class)
public class NotiVtcTest {
    /**
     * The request line the local server records when a confirm arrives.
     */
    private static final String CONFIRM = "POST /pushnoti/push-notice/comfirm-notice-reveive";
    private final Application app = RuntimeEnvironment.getApplication();
    private HttpServer pictures;
    private String picture;

    @Before
    public void setUp() throws Exception {
        AccountServer.start();
        AccountServer.reset();
        // The sandbox confirm URL names a fixed address: the JVM's http proxy sends it to the stand-in.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(AccountServer.PORT));
        // tearDown switches back to the product environment and clears both proxy properties, so
        // later tests are not routed to the local server.
        SDKManager.setEnviroment(SDKManager.ENVIRONMENT_SANDBOX);
        ByteArrayOutputStream png = new ByteArrayOutputStream();
        // A 40 by 30 PNG is rendered once and served for every path, which is why the big-picture
        // width checked later is 40.
        ImageIO.write(new BufferedImage(40, 30, BufferedImage.TYPE_INT_RGB), "png", png);
        // Port 0 lets the system choose a free port, which is read back below to build the picture
        // URL.
        pictures = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        pictures.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, png.size());
            try (OutputStream out = exchange.getResponseBody()) {
                png.writeTo(out);
            }
        });
        pictures.start();
        picture = "http://127.0.0.1:" + pictures.getAddress().getPort() + "/big.png";
        // Putting the launcher on top leaves the app in the background, so notices are posted as
        // notifications unless a test puts the app's own package on top.
        onTop("com.android.launcher");
        // what a device's package manager gives: the manifest's icon (Robolectric knows only icons set on it)
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        // Checks that the default ProxySelector has picked up the properties, so an HTTP URL of
        // the sandbox resolves to the local server as its proxy.
        assertEquals(new Proxy(Proxy.Type.HTTP, InetSocketAddress.createUnresolved("127.0.0.1", AccountServer.PORT)),
                ProxySelector.getDefault().select(URI.create("http://203.0.113.10:8182/pushnoti/")).get(0));
    }

    @After
    public void tearDown() {
        pictures.stop(0);
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        SDKManager.setEnviroment(SDKManager.ENVIRONMENT_PRODUCT);
    }

    private void onTop(String packageName) {
        // Only this task is reported, so the given package counts as the one in front.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(packageName, packageName + ".Main");
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /**
     * Builds the push body the SDK parses. An empty url gives a notice with no picture, and a URL
     * from the picture server makes the notice download it.
     */
    private static String payload(String noticeId, String url) throws Exception {
        return new JSONObject().put("title", "Quà tặng").put("message", "Nhận 100 vàng hôm nay").put("url", url)
                .put("accountName", "player7").put("accountId", "100007").put("noticeId", noticeId)
                .put("time", "2024-05-01 10:00").put("clientId", "local-game-client").toString();
    }


    private List<Notification> posted() {
        return shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications();
    }

    /**
     * Blocks until at least i + 1 confirms have arrived, since they are sent from another thread,
     * then returns the one at index i.
     */
    private static JSONObject confirm(int i) throws Exception {
        await(() -> AccountServer.notiConfirms.size() > i);
        return AccountServer.notiConfirms.get(i);
    }

    private void handOnToIntentService(Intent push) {
        // Restricting the broadcast to the app's package delivers it only to the app's own
        // receiver. Idling runs that receiver, which starts GcmIntentService.
        app.sendBroadcast(push.setPackage(app.getPackageName()));
        shadowOf(Looper.getMainLooper()).idle();
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(GcmIntentService.class.getName(), started.getComponent().getClassName());
        // Robolectric records the started service without running it, so the test builds it from
        // the same intent and calls onHandleIntent on the test thread.
        Robolectric.buildService(GcmIntentService.class, started).create().get().onHandleIntent(started);
    }

    @Test
    public void pushThroughIntentServicePostsBigTextWhoseTapOpensTheGame() throws Exception {
        Intent receive = new Intent("com.google.android.c2dm.intent.RECEIVE");
        // A body without a client id and one that is not JSON are both dropped without posting a
        // notification.
        handOnToIntentService(receive.putExtra("message", "{\"title\":\"no client id\"}"));
        handOnToIntentService(new Intent(receive).putExtra("message", "not json"));
        assertTrue(posted().isEmpty());

        // With an empty url the notice uses big-text style. Its content intent starts the activity
        // named below, carrying the notice's account, time, id and client id as extras.
        handOnToIntentService(new Intent(receive).putExtra("message", payload("n-1", "")));
        Notification n = posted().get(0);
        assertEquals("Quà tặng", n.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("Nhận 100 vàng hôm nay", n.extras.getCharSequence(Notification.EXTRA_BIG_TEXT).toString());
        n.contentIntent.send();
        Intent opened = shadowOf(app).getNextStartedActivity();
        assertEquals("com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity", opened.getComponent().getClassName());
        assertEquals("player7", opened.getStringExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_NAME));
        assertEquals("100007", opened.getStringExtra(VTCString.NOTI_INTENT_KEY_ACCOUNT_ID));
        assertEquals("2024-05-01 10:00", opened.getStringExtra(VTCString.NOTI_INTENT_KEY_TIME));
        assertEquals("n-1", opened.getStringExtra(VTCString.NOTI_INTENT_KEY_ID));
        assertEquals("local-game-client", opened.getStringExtra(VTCString.NOTI_INTENT_KEY_CLIENT_ID));
        // the launcher hands the notice on to the game activity, whose intent the SDK reads for the click confirm
        shadowOf(app).grantPermissions(Manifest.permission.READ_PHONE_STATE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        Robolectric.buildActivity(StartPermissionActivity.class, opened).setup();
        assertEquals("n-1", shadowOf(app).getNextStartedActivity().getStringExtra(VTCString.NOTI_INTENT_KEY_ID));

        // The first confirm is the RECEIVED one for n-1, sent through the proxy to the confirm
        // path.
        JSONObject received = confirm(0);
        assertEquals("RECEIVED", received.getString("type"));
        assertEquals("n-1", received.getString("noticeId"));
        assertEquals("player7", received.getString("accountName"));
        assertTrue(AccountServer.requests.contains(CONFIRM));
    }

    @Test
    public void pushThroughListenerServicePostsTheDownloadedBigPicture() throws Exception {
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload("n-2", picture));
        // startCommand with flags 0 and start id 1 runs the listener service with the push intent.
        // The posted notice carries the downloaded 40-pixel-wide picture.
        Robolectric.buildService(GcmListenerServices.class, push).create().startCommand(0, 1);
        Notification n = posted().get(0);
        Bitmap big = n.extras.getParcelable(Notification.EXTRA_PICTURE);
        assertEquals(40, big.getWidth());
        assertEquals("n-2", confirm(0).getString("noticeId"));
    }

    @Test
    public void gameInFrontShowsDialogWhoseOkConfirmsTheClick() throws Exception {
        Activity game = Robolectric.buildActivity(Activity.class).setup().get();
        // A device ANDROID_ID is set before the SDK is started with this activity.
        Settings.Secure.putString(game.getContentResolver(), Settings.Secure.ANDROID_ID, "a1b2c3d4e5f60718");
        SDKManager.initStartSDK(game);
        // With the app's own package on top, the notice becomes a dialog instead of a
        // notification.
        onTop(app.getPackageName());
        Intent push = new Intent("com.google.android.c2dm.intent.RECEIVE").putExtra("message", payload("n-3", picture));
        Robolectric.buildService(GcmListenerServices.class, push).create().startCommand(0, 1);
        // The dialog is shown from the push path, so it is awaited. The picture loads later still,
        // so its drawable is awaited too.
        await(() -> ShadowDialog.getLatestDialog() != null);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertEquals("Quà tặng", ((TextView) dialog.findViewById(R.id.tv_Title)).getText().toString());
        assertEquals("Nhận 100 vàng hôm nay", ((TextView) dialog.findViewById(R.id.tv_Msg)).getText().toString());
        ImageView big = dialog.findViewById(R.id.img_BigPicture);
        await(() -> big.getDrawable() != null);
        // Nothing is posted while the dialog shows, yet the RECEIVED confirm is still sent.
        // Pressing OK then sends CLICKED as the second confirm.
        assertTrue(posted().isEmpty());
        assertEquals("RECEIVED", confirm(0).getString("type"));

        dialog.findViewById(R.id.btnOK).performClick();
        JSONObject clicked = confirm(1);
        assertEquals("CLICKED", clicked.getString("type"));
        assertEquals("n-3", clicked.getString("noticeId"));
    }

    /** The app as it runs with the shipped config, but with another NOTIFICATION setting. */
    private Context withSetting(String setting) throws Exception {
        // Reads the shipped sdkconfig text and swaps its NOTIFICATION=all entry for the given
        // setting. If that exact text is absent, the config is left unchanged.
        Resources shipped = app.getResources();
        String text;
        try (InputStream in = shipped.openRawResource(R.raw.sdkconfig)) {
            text = new String(in.readAllBytes(), StandardCharsets.UTF_8).replace("NOTIFICATION=all", "NOTIFICATION=" + setting);
        }
        // Every raw resource id opens this text, so only code that reads sdkconfig through the
        // returned context's getResources sees the changed setting.
        Resources config = new Resources(shipped.getAssets(), shipped.getDisplayMetrics(), shipped.getConfiguration()) {
            @Override
            public InputStream openRawResource(int id) {
                return new ByteArrayInputStream(text.getBytes(StandardCharsets.UTF_8));
            }
        };
        // Only getResources is overridden; every other call goes to the real application.
        return new ContextWrapper(app) {
            @Override
            public Resources getResources() {
                return config;
            }
        };
    }

    @Test
    public void settingOneAlwaysPostsAndNoneShowsNothing() throws Exception {
        NotiVtc.startInit(Robolectric.buildActivity(Activity.class).setup().get());
        onTop(app.getPackageName());
        // With "none" nothing is posted or shown, even though the app is on top.
        NotiVtc.notiHandle(withSetting("none"), new JSONObject(payload("n-4", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(posted().isEmpty());
        assertNull(ShadowDialog.getLatestDialog());

        // With "one" the notice is posted rather than shown as a dialog, despite the app being on
        // top. The first confirm being n-5 shows that n-4 sent none. After a 300 ms pause the
        // count is still 1, so n-5 sent only one confirm.
        NotiVtc.notiHandle(withSetting("one"), new JSONObject(payload("n-5", "")));
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(ShadowDialog.getLatestDialog());
        assertNotNull(posted().get(0));
        assertEquals("n-5", confirm(0).getString("noticeId"));
        Thread.sleep(300);
        assertEquals(1, AccountServer.notiConfirms.size());
    }

    @Test
    public void pushWhileTheAppHasNoTaskIsPosted() throws Exception {
        ActivityManager activityManager = (ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE);
        // An empty task list and then a task with no top activity both lead to a posted
        // notification, so two are posted and the second confirm is for n-7.
        shadowOf(activityManager).setTasks(Collections.emptyList());
        NotiVtc.notiHandle(app, new JSONObject(payload("n-6", "")));
        shadowOf(activityManager).setTasks(Collections.singletonList(new ActivityManager.RunningTaskInfo()));
        NotiVtc.notiHandle(app, new JSONObject(payload("n-7", "")));
        assertEquals(2, posted().size());
        assertEquals("n-7", confirm(1).getString("noticeId"));
    }

    @Test
    public void appWithAnAdaptiveIconPostsItAsTheLargeIcon() throws Exception {
        // A 108 by 108 bitmap foreground over a white background forms the adaptive icon, which
        // must still yield a large icon.
        BitmapDrawable foreground = new BitmapDrawable(app.getResources(), Bitmap.createBitmap(108, 108, Bitmap.Config.ARGB_8888));
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), new AdaptiveIconDrawable(new ColorDrawable(Color.WHITE), foreground));
        NotiVtc.notiHandle(app, new JSONObject(payload("n-8", "")));
        assertNotNull(posted().get(0).getLargeIcon());
        confirm(0);
    }

    @Test
    public void pushIsPostedOnAChannelOfTheApp() throws Exception {
        // The notice must name a channel, and that channel must be registered with the
        // NotificationManager.
        NotiVtc.notiHandle(app, new JSONObject(payload("n-9", "")));
        String channel = posted().get(0).getChannelId();
        assertNotNull(channel);
        assertNotNull(((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getNotificationChannel(channel));
        confirm(0);
    }

    @Test
    public void dialogTakesTheOverlayWindowTypeThatAndroid8Allows() throws Exception {
        // Starting NotiVtc with an activity and putting the app on top makes the notice a dialog.
        // Its window must use TYPE_APPLICATION_OVERLAY, the overlay type Android 8 and later
        // allow.
        NotiVtc.startInit(Robolectric.buildActivity(Activity.class).setup().get());
        onTop(app.getPackageName());
        NotiVtc.notiHandle(app, new JSONObject(payload("n-11", "")));
        shadowOf(Looper.getMainLooper()).idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY, dialog.getWindow().getAttributes().type);
        confirm(0);
    }
}
