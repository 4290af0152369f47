package com.dorbetor.intecom.vtc.login;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.UserModel;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.Util;

import org.robolectric.Robolectric;

import java.util.function.BooleanSupplier;

import accountserver.AccountServer;
import de.keyboardsurfer.android.widget.crouton.Crouton;

/** Test steps through the SDK's screens against the account server stand-in. */
public final class SdkScreens {
    private SdkScreens() { }

    /** Call in @Before: a started, empty server and no state left by an earlier test. */
    public static void reset() {
        // The server is started before it is reset so the reset reaches a running server. The SDK
        // statics below live for the whole JVM, so without this a test would see the previous
        // test's flag, site key and user.
        AccountServer.start();
        AccountServer.reset();
        Crouton.cancelAllCroutons();
        Util.FLAG_REGISTER = 0;
        Util.SITE_KEY = "";
        SDKManager.userModel = new UserModel();
    }

    public static Activity game() {
        return Robolectric.buildActivity(Activity.class).setup().get();
    }

    /** Opens the screen that from has just started. */
    @SuppressWarnings("unchecked")
    public static <T extends Activity> T next(Activity from) throws ClassNotFoundException {
        // Robolectric hands each started intent out once. A second next() for the same start, or a
        // next() when nothing was started, gets a null intent and fails here.
        Intent intent = shadowOf(from).getNextStartedActivity();
        return open((Class<T>) Class.forName(intent.getComponent().getClassName()), intent);
    }

    public static <T extends Activity> T open(Class<T> type, Intent intent) {
        return Robolectric.buildActivity(type, intent).setup().get();
    }

    /** Hands the finished child's result to the parent that started it. */
    public static void back(Activity child, Activity parent) {
        // The child's own intent is passed as the request so the parent matches it to the request
        // code it started the child with.
        shadowOf(parent).receiveResult(child.getIntent(), shadowOf(child).getResultCode(), shadowOf(child).getResultIntent());
        idle();
    }

    public static void type(Activity a, int id, String text) {
        ((TextView) a.findViewById(id)).setText(text);
    }

    public static String text(Activity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    public static void click(Activity a, int id) {
        a.findViewById(id).performClick();
        // Idling runs the work the click posted, so asserts that follow see its effects.
        idle();
    }

    public static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Idles the main looper until done holds; server replies arrive from another thread. */
    public static void await(BooleanSupplier done) throws InterruptedException {
        // Give up after 15000 ms. Polling every 20 ms, that is at most about 750 checks.
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            Thread.sleep(20);
            idle();
        }
    }

    /** Waits for the Crouton on a, gives its text and clears it. */
    public static String alert(Activity a) throws InterruptedException {
        // A one-element array lets the lambda store the view, since it may only capture
        // effectively final locals.
        TextView[] shown = new TextView[1];
        await(() -> (shown[0] = a.getWindow().getDecorView().findViewById(257)) != null); // Crouton's text view id
        // Cancelling here means the next alert() cannot find this Crouton's view again.
        Crouton.cancelAllCroutons();
        return shown[0].getText().toString();
    }
}
