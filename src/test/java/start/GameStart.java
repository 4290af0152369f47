package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Looper;
import android.provider.Settings;
import android.view.KeyEvent;

import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.unity3d.player.UnityPlayer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.BufferedReader;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.io.InputStreamReader;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Deque;

import accountserver.AccountServer;

/**
 * The program's start (README): the launcher with its Application, then the game activity on the Unity stand-in.
 * The stand-in then plays the engine's scripts: each typed line "Class method arg..." is a static call, a call on
 * the current activity or on the class's singleton; "back" presses Back on the top screen; an empty line or "quit"
 * ends. Each result is printed, and the Unity stand-in prints every UnitySendMessage.
 * Run only by name (-Dtest=GameStart), never in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
public class GameStart {
    private static final String[] PACKAGES = {"com.alrelix.music.", "com.alrelix.nativesocket.",
            "com.netease.ntunisdk.unisdk4PritaRio.", "com.dralanix.uniwebview.", "com.PritaRio.UniCamera.",
            "com.MidaTra.Plugin.", "com.veltatra.", "com.unity3d.player.", "com.dorbetor.intecom.vtc.tracking."};
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** A screen whose process ended: it gets no more lifecycle calls. */
    private ActivityController<? extends Activity> ended;

    @Test
    public void run() throws Exception {
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("process ended");
                }
            }
        });
        AccountServer.start(); // the account SDK's server, at the API_URL of res/raw/sdkconfig
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718"); // a device has one; the SDK's start reads it
        ActivityController<StartPermissionActivity> launcher = Robolectric.buildActivity(StartPermissionActivity.class).setup();
        screens.push(launcher);
        ShadowActivity.PermissionsRequest request = shadowOf(launcher.get()).getLastRequestedPermission();
        if (request != null) {
            System.out.println("permission dialog: " + Arrays.toString(request.requestedPermissions) + " -> granted");
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(request.requestedPermissions);
            int[] results = new int[request.requestedPermissions.length];
            Arrays.fill(results, PackageManager.PERMISSION_GRANTED);
            launcher.get().onRequestPermissionsResult(request.requestCode, request.requestedPermissions, results);
        }
        settle();
        BufferedReader in = new BufferedReader(new InputStreamReader(System.in));
        System.out.println("ready: type \"Class method arg...\", \"back\", or \"quit\"");
        for (String line; (line = in.readLine()) != null && !line.isBlank() && !line.trim().equals("quit"); ) {
            try {
                if (line.trim().equals("back")) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dispatchKeyEvent(key);
                        } else {
                            screens.peek().get().dispatchKeyEvent(key);
                        }
                    }
                } else {
                    Object result = call(line.trim().split("\\s+"));
                    System.out.println("=> " + (result instanceof byte[] ? new String((byte[]) result) : result));
                }
            } catch (SecurityException e) {
                System.out.println("process of " + screens.peek().get().getClass().getSimpleName() + " ended");
                ended = screens.peek();
                ended.get().finish();
            } catch (Throwable e) {
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            settle();
        }
        System.setSecurityManager(null);
    }

    /** Runs the main looper, opens each screen that was started and drops each that ended. */
    private void settle() throws InterruptedException {
        for (int i = 0; i < 20; i++) {
            shadowOf(Looper.getMainLooper()).idle();
            Thread.sleep(25);
            boolean topEnded = false;
            while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
                ActivityController<? extends Activity> closed = screens.pop();
                System.out.println("closed " + closed.get().getClass().getSimpleName());
                if (closed != ended) {
                    closed.pause().stop().destroy();
                }
                topEnded = true;
            }
            if (topEnded && !screens.isEmpty()) {
                screens.peek().resume().windowFocusChanged(true);
            }
            for (Intent next; (next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity()) != null; ) {
                if (!PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                    open(next);
                }
            }
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("opened " + screen.getSimpleName());
            if (!screens.isEmpty()) {
                screens.peek().pause();
            }
            screens.push(Robolectric.buildActivity(screen, intent).setup());
        } catch (Throwable e) {
            System.out.println("started " + intent + (e instanceof SecurityException ? " (" + e.getMessage() + ")" : ""));
        }
    }

    private static Object call(String[] words) throws Exception {
        Class<?> type = find(words[0]);
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(words[1]) && method.getParameterCount() == words.length - 2) {
                    method.setAccessible(true);
                    Object[] args = new Object[words.length - 2];
                    for (int i = 0; i < args.length; i++) {
                        args[i] = convert(words[i + 2], method.getParameterTypes()[i]);
                    }
                    return method.invoke(Modifier.isStatic(method.getModifiers()) ? null : target(type), args);
                }
            }
        }
        throw new NoSuchMethodException(words[0] + "." + words[1] + " with " + (words.length - 2) + " arguments");
    }

    private static Class<?> find(String name) throws ClassNotFoundException {
        for (String prefix : PACKAGES) {
            try {
                return Class.forName(prefix + name);
            } catch (ClassNotFoundException ignored) {
            }
        }
        return Class.forName(name);
    }

    private static Object target(Class<?> type) throws Exception {
        if (type.isInstance(UnityPlayer.currentActivity)) {
            return UnityPlayer.currentActivity;
        }
        for (Method method : type.getDeclaredMethods()) {
            if (Modifier.isStatic(method.getModifiers()) && method.getParameterCount() == 0 && method.getReturnType() == type) {
                method.setAccessible(true);
                return method.invoke(null);
            }
        }
        throw new IllegalStateException("no running " + type.getSimpleName());
    }

    private static Object convert(String word, Class<?> type) {
        String text = word.equals("\"\"") ? "" : word;
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == byte[].class) return text.getBytes();
        if (Context.class.isAssignableFrom(type)) return UnityPlayer.currentActivity;
        return text;
    }
}
