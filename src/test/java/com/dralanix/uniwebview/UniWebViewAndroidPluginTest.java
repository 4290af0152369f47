/*
 * Tests the web view screen that shows a page in a dialog inset by given margins and passes scheme
 * links back to the game. setUp builds the launch intent with a serialized UniWebViewPerson,
 * starts the activity, then fetches the dialog from UniWebViewManager by name and takes the web
 * view from the dialog's content. Tests check the dialog's position and size, how
 * shouldOverrideUrlLoading handles scheme, mailto and tel links, and how Back, the close button
 * and the home key end the screen.
 */
package com.dralanix.uniwebview;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowApplication;

import java.security.Permission;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class UniWebViewAndroidPluginTest {
    private UniWebViewAndroidPlugin activity;
    private UniWebViewDialog dialog;
    private WebView webView;
    private ShadowApplication app;

    @Before
    public void setUp() {
        // The double's message list is static, so messages from earlier tests are cleared.
        UnityPlayer.messages.clear();
        app = shadowOf(RuntimeEnvironment.getApplication());
        // The intent XiuWuActivity.Init builds.
        UniWebViewPerson person = new UniWebViewPerson();
        // Margins in pixels: top 40, left 10, bottom 30, right 20; the name is the key the dialog
        // is registered under.
        person.setName("WebObj");
        person.settop(40);
        person.setleft(10);
        person.setbottom(30);
        person.setright(20);
        person.seturl("https://example.com/news");
        Intent intent = new Intent(RuntimeEnvironment.getApplication(), UniWebViewAndroidPlugin.class);
        Bundle bundle = new Bundle();
        bundle.putSerializable("Person", person);
        intent.putExtras(bundle);
        activity = Robolectric.buildActivity(UniWebViewAndroidPlugin.class, intent).setup().get();
        dialog = UniWebViewManager.Instance().getUniWebViewDialog("WebObj");
        // The web view is the first child of the dialog's content view.
        webView = (WebView) ((ViewGroup) dialog.findViewById(android.R.id.content)).getChildAt(0);
    }

    @Test
    public void openShowsDialogInsetByMarginsLoadingUrl() {
        assertTrue(dialog.isShowing());
        DisplayMetrics screen = new DisplayMetrics();
        activity.getWindowManager().getDefaultDisplay().getRealMetrics(screen);
        WindowManager.LayoutParams lp = dialog.getWindow().getAttributes();
        // x and y are the left and top margins; width is the screen width less left and right (for
        // a 480-pixel screen, 480 - 10 - 20 = 450), height the screen height less top and bottom.
        assertEquals(10, lp.x);
        assertEquals(40, lp.y);
        assertEquals(screen.widthPixels - 10 - 20, lp.width);
        assertEquals(screen.heightPixels - 40 - 30, lp.height);
        assertEquals("https://example.com/news", shadowOf(webView).getLastLoadedUrl());
    }

    @Test
    public void schemeLinkGoesToGameAndIsNotLoaded() {
        WebViewClient client = shadowOf(webView).getWebViewClient();
        assertTrue(client.shouldOverrideUrlLoading(webView, "uniwebview://action?x=1"));
        // The message to the game has the form name|ReceivedMessage|url, and the link is not
        // loaded.
        assertEquals(List.of("WebObj|ReceivedMessage|uniwebview://action?x=1"), UnityPlayer.messages);
        // Other links load in the page and tell the game nothing.
        assertFalse(client.shouldOverrideUrlLoading(webView, "https://example.com/uniwebview://x"));
        // Only a URL that starts with the scheme counts; one that merely contains it is loaded and
        // sends nothing.
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void mailtoLinkStartsSendTo() {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "mailto:help@example.com"));
        // mailto links are handed to an ACTION_SENDTO activity with the full link as data.
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, started.getAction());
        assertEquals("mailto:help@example.com", started.getDataString());
    }

    @Test
    public void telLinkStartsDialerAndIsNotLoaded() {
        assertTrue(shadowOf(webView).getWebViewClient().shouldOverrideUrlLoading(webView, "tel:+84241234567"));
        Intent started = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_DIAL, started.getAction());
        assertEquals("tel:+84241234567", started.getDataString());
    }

    @Test
    public void buttonBackAndHomeBroadcastCloseBeforeExit() {
        // The close button is the first child of the first view in the activity's content.
        View button = ((ViewGroup) ((ViewGroup) activity.findViewById(android.R.id.content)).getChildAt(0)).getChildAt(0);
        // Three ways to close: the button, the Back key on the activity, and the home-key
        // system-dialog broadcast, which needs the main looper to deliver it.
        Runnable[] closers = {
            button::performClick,
            () -> activity.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK)),
            () -> {
                activity.sendBroadcast(new Intent(Intent.ACTION_CLOSE_SYSTEM_DIALOGS).putExtra("reason", "homekey"));
                shadowOf(Looper.getMainLooper()).idle();
            },
        };
        List<String> sentAtExit = new ArrayList<>();
        SecurityManager old = System.getSecurityManager();
        // Permission checks all pass so nothing else is blocked; checkExit records the broadcasts
        // sent so far and throws, which stops System.exit from ending the test JVM.
        System.setSecurityManager(new SecurityManager() {
            @Override
            public void checkPermission(Permission perm) {
            }

            @Override
            public void checkPermission(Permission perm, Object context) {
            }

            @Override
            public void checkExit(int status) {
                for (Intent sent : app.getBroadcastIntents()) {
                    sentAtExit.add(sent.getAction());
                }
                throw new SecurityException("exit " + status);
            }
        });
        try {
            for (Runnable closer : closers) {
                // Each closer starts from an empty broadcast list, so a close broadcast from an
                // earlier closer cannot satisfy the check.
                app.clearBroadcastIntents();
                sentAtExit.clear();
                try {
                    closer.run();
                    // Reached only if the closer returns without calling System.exit.
                    fail("the process did not end");
                } catch (SecurityException expected) {
                    assertEquals("exit 0", expected.getMessage());
                }
                // The close broadcast has to be sent before exit, since the list is copied at the
                // moment of exit.
                assertTrue(sentAtExit.toString(), sentAtExit.contains("com.uniwebview.close"));
            }
        } finally {
            // The previous security manager is put back even when an assertion fails.
            System.setSecurityManager(old);
        }
    }

    @Test
    public void backInPageGoesBackThenHidesDialogOnly() {
        // The page went on to a second page, so Back first returns to the news page.
        shadowOf(webView).pushEntryToHistory("https://example.com/news");
        shadowOf(webView).pushEntryToHistory("https://example.com/more");
        // With two history entries, Back on the dialog goes back once in the web view and the
        // dialog stays visible.
        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertEquals(1, shadowOf(webView).getGoBackInvocations());
        assertEquals(View.VISIBLE, dialog.getWindow().getDecorView().getVisibility());

        dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        // With nothing left to go back to, Back hides the dialog's window but neither finishes the
        // activity nor sends any broadcast.
        assertEquals(View.GONE, dialog.getWindow().getDecorView().getVisibility());
        assertFalse(activity.isFinishing());
        assertTrue(app.getBroadcastIntents().isEmpty());
    }
}
