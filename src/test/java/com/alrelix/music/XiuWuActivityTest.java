/*
 * Exercises XiuWuActivity and the helpers it exposes to the game: launch through the permission
 * starter, the full-screen player, clipboard, voice recording and playback, update download and
 * install, device reports, notch detection, runtime permissions, and the web page, camera and push
 * entry points. startGame runs before each test: it clears FileProvider's static root cache and
 * UnityPlayer.messages, lets StartPermissionActivity ask for phone state and storage, denies both,
 * and starts XiuWuActivity from the intent the starter issued. Results meant for the game are
 * checked as UnityPlayer.messages entries of object, method and argument joined by '|'. call()
 * reaches private methods by name through reflection, so those tests depend on the method names
 * and argument counts.
 */
package com.alrelix.music;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Insets;
import android.media.AudioManager;
import android.media.MediaRecorder;
import android.os.Looper;
import android.view.DisplayCutout;
import android.view.ViewGroup;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.content.FileProvider;

import com.PritaRio.UniCamera.CameraAty;
import com.dralanix.uniwebview.UniWebViewAndroidPlugin;
import com.dralanix.uniwebview.UniWebViewPerson;
import com.netease.ntunisdk.unisdk4PritaRio.PermissionGranter;
import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.netease.pushclient.PushClientReceiver;
import com.renren.gameskit.renren.RenRenGamesKitHttpService;
import com.sun.net.httpserver.HttpServer;
import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.InetSocketAddress;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

@RunWith(RobolectricTestRunner.class)
public class XiuWuActivityTest {
    private Application app;
    private ActivityController<XiuWuActivity> game;
    private XiuWuActivity activity;

    @Before
    public void startGame() throws Exception {
        // FileProvider keeps each authority's roots in a static cache, which holds an earlier test's folders.
        Field cache = FileProvider.class.getDeclaredField("sCache");
        cache.setAccessible(true);
        ((Map<?, ?>) cache.get(null)).clear();
        app = RuntimeEnvironment.getApplication();
        UnityPlayer.messages.clear();
        StartPermissionActivity launcher = Robolectric.buildActivity(StartPermissionActivity.class).setup().get();
        ShadowActivity.PermissionsRequest request = shadowOf(launcher).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_PHONE_STATE, request.requestedPermissions[0]);
        assertEquals(Manifest.permission.WRITE_EXTERNAL_STORAGE, request.requestedPermissions[1]);
        // Both permissions are denied, yet the starter must still finish and hand over to the
        // game.
        launcher.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[] {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        assertTrue(launcher.isFinishing());
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(XiuWuActivity.class.getName(), next.getComponent().getClassName());
        shadowOf(app).clearNextStartedActivities(); // the launcher's permission dialog
        // The game is built from the starter's own intent, so its extras and flags reach
        // XiuWuActivity as in a real launch.
        game = Robolectric.buildActivity(XiuWuActivity.class, next).setup();
        activity = game.get();
    }

    /**
     * Runs the tasks already due on the main looper; delayed tasks whose time has not come stay
     * queued.
     */
    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }


    /**
     * Takes the first declared method whose name and argument count match, ignoring parameter
     * types, so two overloads with the same count would depend on reflection order. invoke unboxes
     * arguments such as 1 and 8000 for int parameters, and no match throws NoSuchMethodException.
     */
    private Object call(String name, Object... args) throws Exception {
        for (Method method : XiuWuActivity.class.getDeclaredMethods()) {
            if (method.getName().equals(name) && method.getParameterCount() == args.length) {
                method.setAccessible(true);
                return method.invoke(activity, args);
            }
        }
        throw new NoSuchMethodException(name);
    }

    @Test
    public void startShowsPlayerFullScreenWithScreenKeptOn() {
        assertTrue(UnityPlayer.currentActivity == activity);
        ViewGroup content = activity.findViewById(android.R.id.content);
        assertTrue(content.getChildAt(0) instanceof UnityPlayer);
        int flags = activity.getWindow().getAttributes().flags;
        assertTrue((flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);
        assertTrue((flags & WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON) != 0);
    }

    @Test
    public void secondInstanceBroughtToFrontLeavesTheRunningPlayer() throws Exception {
        // mUnityPlayer is static, so get(null) reads it without an instance.
        Field player = XiuWuActivity.class.getDeclaredField("mUnityPlayer");
        player.setAccessible(true);
        Object running = player.get(null);
        Intent again = new Intent(app, XiuWuActivity.class).addFlags(Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT);
        ActivityController<XiuWuActivity> second = Robolectric.buildActivity(XiuWuActivity.class, again).create();
        // A second copy started with FLAG_ACTIVITY_BROUGHT_TO_FRONT must finish during create;
        // destroying it must leave the static player and UnityPlayer.currentActivity on the first
        // activity, compared by identity.
        assertTrue(second.get().isFinishing());
        second.destroy();
        assertTrue(player.get(null) == running);
        assertTrue(UnityPlayer.currentActivity == activity);
    }

    @Test
    public void clipboardRoundTrips() {
        activity.CopyTextToClipboard("hello");
        assertEquals("hello", activity.GetTextFromClipboard());
        // GameReport's clipboard calls and the activity's share the system clipboard, so text set
        // through one reads back through the other.
        GameReport.getInstance().copyTextToClipboard("from report");
        assertEquals("from report", GameReport.getInstance().getClipBoardContent());
        assertEquals("from report", activity.GetTextFromClipboard());
    }

    @Test
    public void recordThenPlayRestoresVolume() throws Exception {
        AudioManager audio = (AudioManager) app.getSystemService(Context.AUDIO_SERVICE);
        // Starting at music volume 8 makes the halving below an exact whole number.
        audio.setStreamVolume(AudioManager.STREAM_MUSIC, 8, 0);
        call("startRecord", 1, 8000);
        // The recording lands in the file named tempVoive under getDiskFilesDir; the test writes
        // it directly, and stopRecord must leave those five bytes at the kept path.
        File temp = new File(activity.getDiskFilesDir(), "tempVoive");
        Files.write(temp.toPath(), new byte[] {35, 33, 65, 77, 82}); // what the microphone recorded
        File kept = new File(activity.getFilesDir(), "voice.amr");
        call("stopRecord", kept.getPath());
        assertEquals(5, kept.length());

        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(300, 0));
        // Playing at 0.5 scales music volume from 8 to 4; the shadow reports a 300 ms clip, so
        // idling 400 ms passes its end, after which the finish message must arrive and volume must
        // be back at 8.
        call("startPlay", kept.getPath(), 0.5f);
        assertEquals(4, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertTrue(UnityPlayer.messages.contains("CommonScript/Chat|OnPlatformPlayFinish|"));
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
        // Stopping a playback early must also restore the volume held before it began.
        call("startPlay", kept.getPath(), 1.0f);
        call("stopPlay");
        assertEquals(8, audio.getStreamVolume(AudioManager.STREAM_MUSIC));
    }

    /** A microphone that another app holds: prepare fails, and start without a prepare throws as on a device. */
    @Implements(MediaRecorder.class)
    public static class BusyMicrophone {
        @Implementation
        protected void prepare() throws IOException {
            throw new IOException("microphone busy");
        }

        @Implementation
        protected void start() {
            throw new IllegalStateException("start without prepare");
        }
    }

    @Test
    @Config(shadows = BusyMicrophone.class)
    public void busyMicrophoneRecordsNothing() throws Exception {
        // Although the shadowed prepare and start throw, startRecord and stopRecord must return
        // normally through call(), leaving no file at the kept path.
        call("startRecord", 1, 8000);
        File kept = new File(activity.getFilesDir(), "voice.amr");
        call("stopRecord", kept.getPath());
        assertFalse(kept.exists());
    }

    @Test
    public void updateDownloadsThenInstallsAndFailureOffersCallback() throws Exception {
        byte[] apk = "apk bytes".getBytes();
        // Port 0 asks for any free port; the real one is read back from getAddress() when building
        // the links.
        HttpServer server = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        server.createContext("/game.apk", exchange -> {
            exchange.sendResponseHeaders(200, apk.length);
            try (OutputStream out = exchange.getResponseBody()) {
                out.write(apk);
            }
        });
        List<String> ranges = new ArrayList<>(); // what a failing download asks for, first try and retries
        server.createContext("/broken.apk", exchange -> {
            ranges.add(exchange.getRequestHeaders().getFirst("Range"));
            // A length of -1 sends the 500 with no body, and closing ends the exchange at once.
            exchange.sendResponseHeaders(500, -1);
            exchange.close();
        });
        server.start();
        File target = new File(activity.getDiskFilesDir(), "game.apk");
        activity.downloadLink = "http://127.0.0.1:" + server.getAddress().getPort() + "/game.apk";
        activity.downloadfilePath = target.getPath();
        activity.update();
        idle();
        // The progress dialog must be showing once the queued main-thread work has run.
        assertTrue(ShadowDialog.getLatestDialog() instanceof ProgressDialog);
        Intent install = null;
        // Polls up to 400 times at 25 ms, about ten seconds, running main-looper work each round
        // so the install can appear as a started activity.
        for (int i = 0; i < 400 && install == null; i++) {
            Thread.sleep(25);
            idle();
            install = shadowOf(app).getNextStartedActivity();
        }
        assertEquals(Intent.ACTION_VIEW, install.getAction());
        assertEquals("application/vnd.android.package-archive", install.getType());
        // A content URI rather than a file path means the APK is handed over through FileProvider,
        // whose roots startGame reset.
        assertEquals("content", install.getData().getScheme());
        assertEquals("apk bytes", new String(Files.readAllBytes(target.toPath())));

        activity.downloadLink = "http://127.0.0.1:" + server.getAddress().getPort() + "/broken.apk";
        activity.errorNegativeMsg = "Later";
        activity.update();
        AlertDialog error = null;
        for (int i = 0; i < 400 && error == null; i++) {
            Thread.sleep(25);
            idle();
            // ProgressDialog is itself an AlertDialog, so it is excluded to wait for the error
            // dialog instead.
            if (ShadowDialog.getLatestDialog() instanceof AlertDialog && !(ShadowDialog.getLatestDialog() instanceof ProgressDialog)) {
                error = (AlertDialog) ShadowDialog.getLatestDialog();
            }
        }
        server.stop(0);
        // Six requests are the first try plus five retries.
        assertEquals(6, ranges.size());
        assertTrue(ranges.stream().allMatch("bytes=0-"::equals)); // not resumed at the earlier download's end
        // The error dialog's negative button must send the update callback with an empty argument.
        error.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertTrue(UnityPlayer.messages.contains("CommonScript/PlatformMgr|AndroidCheckUpdateCallBack|"));
    }

    @Test
    public void deviceFactsAndReports() {
        GameReport report = GameReport.getInstance();
        assertEquals(app.getPackageName(), activity.GetBundleId());
        assertTrue(activity.GetFreeMemory() >= 0);
        assertTrue(new File(activity.getDiskFilesDir()).isDirectory());
        assertEquals(app.getPackageName(), report.getAppID());
        assertEquals("3.2.200", report.getAppVersion());
        assertEquals(android.os.Build.MODEL, report.getDeviceModel());
        report.reportActivateEvent("ch", "game", "android", "3.2.200", "1");
        report.reportLoginEvent("ch", "game", "vtc", "42");
        // The login report is recorded in the service's reports list as its arguments joined by
        // '|'.
        assertTrue(RenRenGamesKitHttpService.getSharedInstance(activity).reports
                .contains("login|ch|game|vtc|42"));
    }

    @Test
    public void notchComesFromTheCutout() {
        // Before any cutout is applied there is no notch and the height is 0.
        assertFalse(activity.hasNotchScreen());
        assertEquals(0, GameReport.getInstance().getNotchHeight());
        // Insets.of takes left, top, right and bottom, so this cutout has a 40 pixel safe inset on
        // the left only; the activity must report 40 as the notch height and switch on auto align
        // in GameReport.
        DisplayCutout cutout = new DisplayCutout(Insets.of(40, 0, 0, 0), null, null, null, null);
        activity.getWindow().getDecorView().dispatchApplyWindowInsets(
                new WindowInsets.Builder().setDisplayCutout(cutout).build());
        assertTrue(activity.hasNotchScreen());
        assertTrue(GameReport.getInstance().getisAutoAlign());
        assertEquals(40, activity.getNotchHeight());
        assertEquals(40, GameReport.getInstance().getNotchHeight());
    }

    @Test
    public void permissionsAnswerTheGame() {
        GameReport report = GameReport.getInstance();
        // The six names the game passes; each starts ungranted, its request call returns true, and
        // none asks for a rationale.
        String[] names = {"Microphone", "Contact", "Webcam", "Location", "Write", "ReadState"};
        for (String name : names) {
            assertFalse(name, report.hasUserAuthorization(name));
            assertTrue(report.requestUserAuthorization(name));
            idle();
            assertFalse(report.shouldShowRequestPermissionRationale(name));
        }
        // ReadState, the loop's last name, made the last request, and it asks for
        // READ_PHONE_STATE.
        assertEquals(Manifest.permission.READ_PHONE_STATE,
                shadowOf(activity).getLastRequestedPermission().requestedPermissions[0]);
        shadowOf(app).grantPermissions(Manifest.permission.CAMERA);
        assertTrue(report.hasUserAuthorization("Webcam"));
        // PermissionGranter's static check must agree with GameReport once the camera permission
        // is granted.
        assertTrue(PermissionGranter.hasUserAuthorization("Webcam"));

        PermissionGranter.requestUserAuthorization("Microphone");
        idle();
        ShadowActivity.PermissionsRequest mic = shadowOf(activity).getLastRequestedPermission();
        // A denied microphone request must reach the game as onRequestPermissionFailed with the
        // name it asked for.
        activity.onRequestPermissionsResult(mic.requestCode, mic.requestedPermissions, new int[] {PackageManager.PERMISSION_DENIED});
        assertTrue(UnityPlayer.messages.contains("EfunCallBack|onRequestPermissionFailed|Microphone"));
        PermissionGranter.requestUserAuthorization("Location");
        idle();
        ShadowActivity.PermissionsRequest location = shadowOf(activity).getLastRequestedPermission();
        // Location asks for two permissions, so two results are given; granting both must send
        // onLocationGranted.
        activity.onRequestPermissionsResult(location.requestCode, location.requestedPermissions,
                new int[] {PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_GRANTED});
        assertTrue(UnityPlayer.messages.contains("EfunCallBack|onLocationGranted|"));
    }

    @Test
    public void webPageOpensAndClosingTellsTheGame() {
        // The four numbers travel in the serialized Person extra, and 20, the second, is read back
        // as getleft().
        XiuWuActivity.Init("Web", 10, 20, 30, 40, "https://example.com/");
        Intent web = shadowOf(app).getNextStartedActivity();
        assertEquals(UniWebViewAndroidPlugin.class.getName(), web.getComponent().getClassName());
        UniWebViewPerson person = (UniWebViewPerson) web.getSerializableExtra("Person");
        assertEquals("https://example.com/", person.geturl());
        assertEquals(20, person.getleft());
        app.sendBroadcast(new Intent("com.uniwebview.close"));
        idle();
        // The Close message is checked only after both the close broadcast and a regained window
        // focus.
        game.windowFocusChanged(true);
        assertTrue(UnityPlayer.messages.contains("Web|Close|CloseOK"));
    }

    @Test
    public void cameraOpensWithCallbacks() {
        // InitUniCamera must set CameraAty's three static callback names and start it;
        // CameraAtyTest sets the same fields by hand.
        XiuWuActivity.InitUniCamera("Cam", "OnShot", "OnCancel");
        Intent camera = shadowOf(app).getNextStartedActivity();
        assertEquals(CameraAty.class.getName(), camera.getComponent().getClassName());
        assertEquals("Cam", CameraAty.callbackObjName);
        assertEquals("OnShot", CameraAty.callbackOnSuccess);
        assertEquals("OnCancel", CameraAty.callbackOnCancel);
    }

    @Test
    public void pushShowsNotificationAndKeepsDeviceId() {
        // setPackage keeps the broadcast within this app's receivers.
        Intent push = new Intent(PushClientReceiver.ACTION_PUSH).setPackage(app.getPackageName())
                .putExtra("title", "Event").putExtra("msg", "Dance night");
        app.sendBroadcast(push);
        idle();
        NotificationManager manager = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        // The first notification posted must carry the broadcast's msg extra as its text.
        Notification shown = shadowOf(manager).getAllNotifications().get(0);
        assertEquals("Dance night", shadowOf(shown).getContentText());
        int icon = app.getResources().getIdentifier("ic_alarm_on_black_24dp", "drawable", app.getPackageName());
        assertEquals(0x7f0800a6, icon);
        assertEquals(icon, shown.getSmallIcon().getResId());
        String id = XiuWuActivity.getPushRegID();
        assertNotNull(id);
        // The push registration id must be non-null and the same on a second call.
        assertEquals(id, XiuWuActivity.getPushRegID());
    }
}
