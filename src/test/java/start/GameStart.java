package start;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Service;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Looper;
import android.hardware.Camera;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.provider.Settings;
import android.view.KeyEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import accountserver.AccountServer;

import com.netease.ntunisdk.unisdk4PritaRio.StartPermissionActivity;
import com.unity3d.player.UnityPlayer;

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
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.shadows.ShadowToast;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileDescriptor;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.PrintStream;
import java.io.InputStreamReader;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.lang.reflect.Modifier;
import java.lang.reflect.Proxy;
import java.time.Duration;
import java.util.ArrayDeque;
import java.util.Arrays;
import java.util.Collections;
import java.util.Deque;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.TimeUnit;

/**
 * The program's start (README): the launcher with its Application, then the game activity on the Unity stand-in.
 * The stand-in then plays the engine's scripts: each typed line "Class method arg..." is a static call, a call on
 * the current activity or on the class's singleton; "back" presses Back on the front window, "click ID" clicks a
 * view by its id name, "type ID text" fills a text field,
 * "select ID N" picks item N of a list or spinner, "set Class field value" fills the scripts' object of that class
 * (passed wherever a call takes one), "show" prints the front window's texts; an empty line or
 * "quit" ends. What a screen asks of another app (a picker, a share) is answered by "pick PATH" or "back". Each result is printed, and the Unity stand-in prints every UnitySendMessage.
 * The device runs on between lines: services started, broadcasts ("broadcast ACTION key=value..."), notifications
 * (printed; "tap" taps the latest); a permission dialog is answered by "allow" or "deny". Run only by name (-Dtest=GameStart), never in the test suite.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = GameStart.HaNoi.class)
public class GameStart {
    /**
     * find tries these prefixes in order and takes the first class that loads, so a simple name
     * found in two packages resolves to the earlier one.
     */
    private static final String[] PACKAGES = {"com.alrelix.music.", "com.alrelix.nativesocket.",
            "com.netease.ntunisdk.unisdk4PritaRio.", "com.dralanix.uniwebview.", "com.PritaRio.UniCamera.",
            "com.MidaTra.Plugin.", "com.veltatra.", "com.unity3d.player.", "com.dorbetor.intecom.vtc.tracking."};
    /**
     * Static, so objects filled by "set" keep their fields for the rest of the run.
     */
    private static final Map<Class<?>, Object> OBJECTS = new HashMap<>();
    private final Deque<ActivityController<? extends Activity>> screens = new ArrayDeque<>();
    /** A screen whose process ended: it gets no more lifecycle calls. */
    private ActivityController<? extends Activity> ended;
    private Toast lastToast;
    /** What the top screen asked another app for, until "pick" or "back" answers it. */
    private Intent asked;
    /** The permission dialog that the top screen raised, until "allow" or "deny" answers it. */
    private Intent dialog;
    private final Set<Notification> shown = new HashSet<>();
    private Notification latest;
    /** When the main looper's clock last caught up with the real one. */
    private long clock = System.nanoTime();

    /** The device's geocoder: its location fix lies in Hà Nội. */
    @Implements(Geocoder.class)
    public static class HaNoi {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.getDefault());
            address.setLocality("Hà Nội");
            address.setCountryName("Việt Nam");
            return Collections.singletonList(address);
        }
    }

    @Test
    public void run() throws Exception {
        // An autoflush stream on the process's standard output, so each line shows as soon as it
        // is printed while the user types.
        System.setOut(new PrintStream(new FileOutputStream(FileDescriptor.out), true));
        System.out.println("account server stand-in at " + AccountServer.start());
        // the SDK's sandbox push confirm names a fixed address: the JVM's http proxy sends it to the stand-in
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", String.valueOf(AccountServer.PORT));
        // Turns every System.exit into a SecurityException; the loop catches it and ends only the
        // top screen. All other permissions are allowed.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(java.security.Permission perm) {
                if (perm.getName().startsWith("exitVM")) {
                    throw new SecurityException("process ended");
                }
            }
        });
        for (int facing : new int[] {Camera.CameraInfo.CAMERA_FACING_BACK, Camera.CameraInfo.CAMERA_FACING_FRONT}) {
            Camera.CameraInfo info = new Camera.CameraInfo(); // the device's back and front cameras
            info.facing = facing;
            info.orientation = 90;
            ShadowCamera.addCameraInfo(facing, info);
        }
        // Gives both providers a fix before any screen starts, so a last known location is already
        // there.
        locate();
        Context app = RuntimeEnvironment.getApplication();
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.ANDROID_ID,
                "a1b2c3d4e5f60718"); // a device has one; the SDK's start reads it
        // a device's package manager gives the manifest's icon (Robolectric knows only icons set on it)
        shadowOf(app.getPackageManager()).setApplicationIcon(app.getPackageName(), app.getDrawable(app.getApplicationInfo().icon));
        ActivityController<StartPermissionActivity> launcher = Robolectric.buildActivity(StartPermissionActivity.class).setup();
        screens.push(launcher);
        // If the launcher asked for permissions, its dialog is granted once here, without a typed
        // "allow".
        settle();
        if (dialog != null) {
            System.out.println("-> granted");
            permit(true);
            settle();
        }
        BlockingQueue<String> typed = new LinkedBlockingQueue<>();
        // Reads standard input into the queue; at end of input it adds "quit" so the loop ends.
        // Daemon, so a read blocked on input does not keep the JVM alive.
        Thread reader = new Thread(() -> {
            try (BufferedReader in = new BufferedReader(new InputStreamReader(System.in))) {
                for (String line; (line = in.readLine()) != null; ) {
                    typed.add(line);
                }
            } catch (IOException ended) {
                // no more input
            }
            typed.add("quit");
        });
        reader.setDaemon(true);
        reader.start();
        System.out.println("ready: type \"Class method arg...\", \"back\", or \"quit\"");
        // A blank line ends the run as "quit" does.
        for (String line; !(line = next(typed)).isBlank() && !line.trim().equals("quit"); ) {
            try {
                // While another app was asked, "back" and "pick" answer it rather than the game:
                // "pick PATH" returns RESULT_OK with the file's Uri, "back" returns
                // RESULT_CANCELED with no data.
                if (asked != null && (line.trim().equals("back") || line.startsWith("pick "))) {
                    Intent answer = line.startsWith("pick ") ? new Intent().setData(Uri.fromFile(new File(line.substring(5).trim()))) : null;
                    shadowOf(screens.peek().get()).receiveResult(asked, answer == null ? Activity.RESULT_CANCELED : Activity.RESULT_OK, answer);
                    asked = null;
                } else if (line.trim().equals("back")) {
                    Dialog dialog = ShadowDialog.getLatestDialog();
                    // Back is sent as a down then an up event, to a showing dialog if there is
                    // one, else to the top screen.
                    for (int action : new int[] {KeyEvent.ACTION_DOWN, KeyEvent.ACTION_UP}) {
                        KeyEvent key = new KeyEvent(action, KeyEvent.KEYCODE_BACK);
                        if (dialog != null && dialog.isShowing()) {
                            dialog.dispatchKeyEvent(key);
                        } else {
                            screens.peek().get().dispatchKeyEvent(key);
                        }
                    }
                } else if (line.startsWith("click ")) {
                    view(line.substring(6).trim()).performClick();
                } else if (line.startsWith("select ")) {
                    String[] words = line.trim().split("\\s+");
                    ((AdapterView<?>) view(words[1])).setSelection(Integer.parseInt(words[2]));
                } else if (line.startsWith("type ")) {
                    // Limit 3 keeps spaces in the text; "type ID" alone clears the field.
                    String[] words = line.trim().split("\\s+", 3);
                    ((TextView) view(words[1])).setText(words.length > 2 ? words[2] : "");
                } else if (line.startsWith("set ")) {
                    // Limit 4 keeps spaces in the value; only public fields are found, inherited
                    // ones included.
                    String[] words = line.trim().split("\\s+", 4);
                    Object holder = object(find(words[1]));
                    Field field = holder.getClass().getField(words[2]);
                    field.set(holder, convert(words.length > 3 ? words[3] : "", field.getType()));
                } else if (line.trim().equals("allow") || line.trim().equals("deny")) {
                    permit(line.trim().equals("allow"));
                } else if (line.trim().equals("show")) {
                    show(window().getRootView());
                } else if (line.startsWith("broadcast ")) {
                    String[] words = line.trim().split("\\s+");
                    // Sent only to the game's package; each extra is a String, and a key without
                    // '=' gets "".
                    Intent broadcast = new Intent(words[1]).setPackage(app.getPackageName());
                    for (int i = 2; i < words.length; i++) {
                        String[] pair = words[i].split("=", 2);
                        broadcast.putExtra(pair[0], pair.length > 1 ? pair[1] : "");
                    }
                    app.sendBroadcast(broadcast);
                } else if (line.trim().equals("tap")) {
                    if (latest.contentIntent != null) { // a notice without one does nothing when tapped
                        latest.contentIntent.send();
                    }
                } else {
                    // A String[] {"a", "b"} result prints as [[a, b]]; a byte[] prints as text in
                    // the default charset.
                    Object result = call(line.trim().split("\\s+"));
                    System.out.println("=> " + (result instanceof byte[] ? new String((byte[]) result)
                            : result != null && result.getClass().isArray() ? Arrays.deepToString(new Object[] {result}) : result));
                }
            } catch (SecurityException e) {
                // Any SecurityException, not only an exit, marks the top screen's process as
                // ended; finish() makes round() drop it without lifecycle calls.
                System.out.println("process of " + screens.peek().get().getClass().getSimpleName() + " ended");
                ended = screens.peek();
                ended.get().finish();
            } catch (Throwable e) {
                // Reflection wraps a call's exception; printing the cause shows the call's own
                // one.
                Throwable cause = e.getCause() != null ? e.getCause() : e;
                System.out.println("! " + cause);
            }
            // Lets screens, services and messages caused by the line appear before the next line
            // is read.
            settle();
        }
        // Lets the runner's own exit go through.
        System.setSecurityManager(null);
    }

    /** The device's location providers report where it is. */
    private static void locate() {
        LocationManager locations = (LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE);
        for (String provider : new String[] {LocationManager.GPS_PROVIDER, LocationManager.NETWORK_PROVIDER}) {
            // Both providers get the same point, stamped with the current time; settle() calls
            // this each time, so the fix stays fresh.
            Location fix = new Location(provider);
            fix.setLatitude(21.0285);
            fix.setLongitude(105.8542);
            fix.setAltitude(12);
            fix.setTime(System.currentTimeMillis());
            shadowOf(locations).setProviderEnabled(provider, true);
            shadowOf(locations).simulateLocation(fix);
        }
    }

    /** The next typed line; until it comes, the device runs on (its main thread is free). */
    private String next(BlockingQueue<String> typed) throws InterruptedException {
        String line;
        // Between lines the main looper keeps running in 50 ms steps.
        while ((line = typed.poll(50, TimeUnit.MILLISECONDS)) == null) {
            round();
        }
        return line;
    }

    /**
     * Runs 20 rounds 25 ms apart, about half a second of real time, so work a line posted or
     * scheduled has run before the loop goes on.
     */
    private void settle() throws InterruptedException {
        locate();
        for (int i = 0; i < 20; i++) {
            round();
            Thread.sleep(25);
        }
    }

    /** Runs the main looper, opens each screen and service that was started, drops each screen that ended, shows notifications. */
    @SuppressWarnings("unchecked")
    private void round() {
        Application app = RuntimeEnvironment.getApplication();
        long now = System.nanoTime();
        // Advances the looper by the real time since the last round, so delayed messages fire when
        // they would on a device.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofNanos(now - clock)); // the device's clock runs on
        clock = now;
        boolean topEnded = false;
        // Pops every finishing screen from the top down; each hands its result to the screen
        // beneath it.
        while (!screens.isEmpty() && screens.peek().get().isFinishing()) {
            ActivityController<? extends Activity> closed = screens.pop();
            System.out.println("closed " + closed.get().getClass().getSimpleName());
            // The screen whose process ended gets no pause, stop or destroy.
            if (closed != ended) {
                closed.pause().stop().destroy();
            }
            topEnded = true;
            if (!screens.isEmpty()) {
                ShadowActivity result = shadowOf(closed.get());
                try {
                    shadowOf(screens.peek().get()).receiveResult(closed.getIntent(), result.getResultCode(), result.getResultIntent());
                } catch (RuntimeException notForResult) {
                    // the screen below did not ask for a result
                }
            }
        }
        // The new top is resumed and focused only when something above it closed.
        if (topEnded && !screens.isEmpty()) {
            screens.peek().resume().windowFocusChanged(true);
        }
        Toast toast = ShadowToast.getLatestToast();
        // Each toast prints once, compared by identity.
        if (toast != null && toast != lastToast) {
            lastToast = toast;
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        for (Notification notification : shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE)).getAllNotifications()) {
            // The set prints each notification once; latest is the newest, which "tap" uses.
            if (shown.add(notification)) {
                latest = notification;
                System.out.println("notification: " + notification.extras.getCharSequence(Notification.EXTRA_TITLE)
                        + " | " + notification.extras.getCharSequence(Notification.EXTRA_TEXT));
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStartedActivity()) != null; ) {
            // A permission request raises no screen; it waits in dialog for "allow" or "deny".
            if (PackageManager.ACTION_REQUEST_PERMISSIONS.equals(next.getAction())) {
                dialog = next;
                System.out.println("permission dialog: " + Arrays.toString(next.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES)));
            } else {
                open(next);
            }
        }
        for (Intent next; (next = shadowOf(app).getNextStartedService()) != null; ) {
            try {
                System.out.println("started service " + next.getComponent().getShortClassName());
                // Flags 0 and start id 1 for every start; a failing service is printed and the
                // rest still start.
                Robolectric.buildService((Class<? extends Service>) Class.forName(next.getComponent().getClassName()), next)
                        .create().startCommand(0, 1);
            } catch (ClassNotFoundException | RuntimeException e) {
                System.out.println("! service " + next + ": " + e);
            }
        }
        // the task in front: the top screen, else another app's (the home screen's, or one that answers the game)
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = screens.isEmpty() || asked != null ? new ComponentName("com.android.launcher", "com.android.launcher.Home")
                : screens.peek().get().getComponentName();
        // The single task is set anew every round.
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE)).setTasks(Collections.singletonList(task));
    }

    /** The user answers the permission dialog: its permissions granted or denied, the result to the screen that asked. */
    private void permit(boolean allow) {
        // Needs a pending dialog and a top screen. Every requested permission gets the same
        // answer; only "allow" grants them to the application.
        String[] names = dialog.getStringArrayExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES);
        int[] results = new int[names.length];
        Arrays.fill(results, allow ? PackageManager.PERMISSION_GRANTED : PackageManager.PERMISSION_DENIED);
        if (allow) {
            shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(names);
        }
        shadowOf(screens.peek().get()).receiveResult(dialog, Activity.RESULT_OK, new Intent()
                .putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_NAMES, names).putExtra(PackageManager.EXTRA_REQUEST_PERMISSIONS_RESULTS, results));
        dialog = null;
    }

    /** The window in front: a showing dialog, else the top screen. */
    private View window() {
        Dialog dialog = ShadowDialog.getLatestDialog();
        // The latest dialog counts only while it is still showing.
        return dialog != null && dialog.isShowing() ? dialog.getWindow().getDecorView()
                : screens.peek().get().getWindow().getDecorView();
    }

    private View view(String name) {
        Activity top = screens.peek().get();
        // The id name is looked up in the top screen's package; a name with no view on the front
        // window throws.
        View view = window().findViewById(top.getResources().getIdentifier(name, "id", top.getPackageName()));
        if (view == null) {
            throw new IllegalArgumentException("no view " + name + " on the front window");
        }
        return view;
    }

    /** The display creates each preview surface once its window shows. */
    private static void createSurfaces(View view) {
        // Only surfaceCreated is sent, once, when the screen opens; it walks the whole view tree.
        if (view instanceof SurfaceView) {
            ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view).getFakeSurfaceHolder();
            for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
                callback.surfaceCreated(holder);
            }
        } else if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                createSurfaces(((ViewGroup) view).getChildAt(i));
            }
        }
    }

    /** Prints each shown text of the front window, with its view's id. */
    private static void show(View view) {
        // A hidden view hides its whole subtree.
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                show(((ViewGroup) view).getChildAt(i));
            }
        } else if (view instanceof TextView && (((TextView) view).length() > 0 || view instanceof EditText)) {
            // Empty texts are skipped, except text fields, which print even when empty; "-" marks
            // a view with no resource name.
            String name = "-";
            try {
                name = view.getResources().getResourceEntryName(view.getId());
            } catch (RuntimeException noName) {
                // a view without an id from the resources
            }
            System.out.println("  " + name + ": " + ((TextView) view).getText());
        }
    }

    @SuppressWarnings("unchecked")
    private void open(Intent intent) {
        try {
            // An intent with no component, or a class that does not load, throws; it is then taken
            // as another app's screen and waits in asked.
            Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
            System.out.println("opened " + screen.getSimpleName());
            if (!screens.isEmpty()) {
                // The current top is paused before the new one is built and resumed.
                screens.peek().pause();
            }
            screens.push(Robolectric.buildActivity(screen, intent).setup());
            // Previews get their surface right after the window is set up.
            createSurfaces(screens.peek().get().getWindow().getDecorView());
        } catch (Throwable e) {
            System.out.println("started " + intent + " (another app: \"pick PATH\" answers it with a file, \"back\" cancels)");
            asked = intent;
        }
    }

    /**
     * Looks up a method by name and word count in the class and its superclasses. Each String
     * parameter, or parameter whose simple name equals its word, scores 1; the highest wins, and
     * ties keep the first found, subclass first. With bar(int) and bar(String), "Foo bar 3" calls
     * bar(String) with "3".
     */
    private static Object call(String[] words) throws Exception {
        Class<?> type = find(words[0]);
        Method chosen = null;
        int fits = -1;
        for (Class<?> c = type; c != null; c = c.getSuperclass()) {
            for (Method method : c.getDeclaredMethods()) {
                if (method.getName().equals(words[1]) && method.getParameterCount() == words.length - 2) {
                    // of overloads, the one whose parameters the words name best: a text, or a type by its simple name
                    int fit = 0;
                    for (int i = 0; i < method.getParameterCount(); i++) {
                        Class<?> parameter = method.getParameterTypes()[i];
                        fit += parameter == String.class || parameter.getSimpleName().equals(words[i + 2]) ? 1 : 0;
                    }
                    if (fit > fits) {
                        chosen = method;
                        fits = fit;
                    }
                }
            }
        }
        // With no such method, a public static field of that name is read when no arguments
        // follow; reading an instance field this way throws.
        if (chosen == null) {
            for (Field field : type.getFields()) {
                if (field.getName().equals(words[1]) && words.length == 2) {
                    return field.get(null); // a static field's value
                }
            }
            throw new NoSuchMethodException(words[0] + "." + words[1] + " with " + (words.length - 2) + " arguments");
        }
        // Lets private and protected methods be called.
        chosen.setAccessible(true);
        Object[] args = new Object[words.length - 2];
        for (int i = 0; i < args.length; i++) {
            args[i] = convert(words[i + 2], chosen.getParameterTypes()[i]);
        }
        // A static method needs no receiver; otherwise target() finds the running instance.
        return chosen.invoke(Modifier.isStatic(chosen.getModifiers()) ? null : target(type), args);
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

    /**
     * The current activity if it is of this type; else the result of the first static method
     * returning the type, or an interface it implements, that takes nothing or a Context.
     * getDeclaredMethods has no fixed order, so with several such methods the pick is not fixed.
     */
    private static Object target(Class<?> type) throws Exception {
        if (type.isInstance(UnityPlayer.currentActivity)) {
            return UnityPlayer.currentActivity;
        }
        for (Method method : type.getDeclaredMethods()) {
            Class<?>[] parameters = method.getParameterTypes();
            Class<?> returns = method.getReturnType();
            if (Modifier.isStatic(method.getModifiers()) && (returns == type || returns.isInterface() && returns.isAssignableFrom(type))
                    && (parameters.length == 0 || parameters.length == 1 && parameters[0] == Context.class)) {
                method.setAccessible(true);
                return method.invoke(null, parameters.length == 0 ? new Object[0] : new Object[] {UnityPlayer.currentActivity});
            }
        }
        throw new IllegalStateException("no running " + type.getSimpleName());
    }

    private static Object convert(String word, Class<?> type) throws ReflectiveOperationException {
        // Words are split on whitespace, so an empty text is typed as "" (two quote marks).
        String text = word.equals("\"\"") ? "" : word;
        if (type == int.class) return Integer.parseInt(text);
        if (type == long.class) return Long.parseLong(text);
        if (type == float.class) return Float.parseFloat(text);
        if (type == double.class) return Double.parseDouble(text);
        if (type == boolean.class) return Boolean.parseBoolean(text);
        if (type == byte[].class) return text.getBytes();
        // Any Context parameter gets the current activity, whatever the word; checked before
        // String.
        if (Context.class.isAssignableFrom(type)) return UnityPlayer.currentActivity;
        if (type == String.class) return text;
        // Comma-separated: "a,b" becomes {"a", "b"}.
        if (type == String[].class) return text.split(",");
        if (type == File.class) return new File(text);
        // Interfaces get a printing proxy; any other class gets the shared object that "set"
        // fills.
        if (type.isInterface()) return callback(type);
        return object(type);
    }

    /** What a script hands in for an interface (an AndroidJavaProxy): it prints each call that it receives. */
    private static Object callback(Class<?> type) {
        return Proxy.newProxyInstance(type.getClassLoader(), new Class<?>[] {type}, (proxy, method, args) -> {
            // Object's methods are answered here so the proxy works in hash sets and maps, equal
            // only to itself.
            if (method.getDeclaringClass() == Object.class) {
                return method.getName().equals("equals") ? proxy == args[0]
                        : method.getName().equals("hashCode") ? System.identityHashCode(proxy) : "callback " + type.getSimpleName();
            }
            // The outer brackets are cut: arguments 1 and "a" print as "1, a".
            String text = Arrays.deepToString(args == null ? new Object[0] : args);
            System.out.println("callback: " + type.getSimpleName() + "." + method.getName() + "(" + text.substring(1, text.length() - 1) + ")");
            Class<?> returns = method.getReturnType();
            // A primitive return gets false or 0, parsed by convert; void and object returns get
            // null.
            return returns.isPrimitive() && returns != void.class ? convert(returns == boolean.class ? "false" : "0", returns) : null;
        });
    }

    /** The one object of a class that the scripts fill field by field ("set Class field value"). */
    private static Object object(Class<?> type) throws ReflectiveOperationException {
        // Created on first use with the public no-argument constructor; a class without one throws
        // NoSuchMethodException.
        if (!OBJECTS.containsKey(type)) {
            OBJECTS.put(type, type.getConstructor().newInstance());
        }
        return OBJECTS.get(type);
    }
}
