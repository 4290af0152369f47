/*
 * Turns one requested state for the status bar and one for the navigation bar into two bit masks
 * and pushes them onto an activity's window. applyUIStates records the activity and both states in
 * static fields. applyUIStatesAndroid then builds the window flags and the view system-UI
 * visibility bits from those fields. It hands each mask to a setter that stores the value and
 * applies it. All state is static and shared, so each call replaces the window flags of the last
 * activity passed in.
 */
package com.alrelix.music;

public class ApplicationChrome
{

    /**
     * Last activity given to applyUIStates. While it is null, the setters skip applying but still
     * record the mask.
     */
    private static android.app.Activity _Activity;
    private static int DEFAULT_BACKGROUND_COLOR = 0xFF000000;

    private static int _statusBarColor = DEFAULT_BACKGROUND_COLOR;
    private static boolean _isStatusBarTranslucent;
    private static int _navigationBarColor = DEFAULT_BACKGROUND_COLOR;
    private static boolean _isNavigationBarTranslucent;

    private static boolean _dimmed;

    /**
     * Bit values OR-ed into the view system-UI mask. Each is a distinct single bit, so combining
     * them loses nothing.
     */
    private static int VIEW_SYSTEM_UI_FLAG_VISIBLE = 0;
    private static int VIEW_SYSTEM_UI_FLAG_LOW_PROFILE = 1;
    private static int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = 2;
    private static int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = 4;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = 256;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = 512;
    private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = 1024;
    private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = 2048;
    private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = 4096;

    /**
     * Bit values OR-ed into the window flag mask. The top-bit value is negative as an int, but OR
     * still treats it as a plain bit.
     */
    private static int WINDOW_FLAG_FULLSCREEN = 1024;
    private static int WINDOW_FLAG_FORCE_NOT_FULLSCREEN = 2048;
    private static int WINDOW_FLAG_KEEP_SCREEN_ON = 128;
    private static int WINDOW_FLAG_LAYOUT_IN_SCREEN = 256;
    private static int WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = 0x80000000;
    private static int WINDOW_FLAG_TRANSLUCENT_STATUS = 0x04000000;
    private static int WINDOW_FLAG_TRANSLUCENT_NAVIGATION = 0x08000000;

    private static ApplicationChrome.States _statusBarState;
    private static ApplicationChrome.States _navigationBarState;

    private static int systemUiVisibilityValue;
    private static int flagsValue;

    public enum States
    {
        /// <summary>
        /// System bar state is not set; no flags are applied for it
        /// </summary>
        Unknown,

        /// <summary>
        /// System bar is fully visible, while application content area is clipped and resized to fit visible screen area
        /// </summary>
        Visible,

        /// <summary>
        /// System bar is fully visible, while application content is underneath it
        /// </summary>
        VisibleOverContent,

        /// <summary>
        /// System bar is translucent, while application content is underneath it
        /// </summary>
        TranslucentOverContent,

        /// <summary>
        /// System bar is not visible
        /// </summary>
        Hidden
    }

    /**
     * Both states must be non-null, because a switch on a null enum throws NullPointerException.
     * Unknown adds no bits for its bar.
     */
    public static void applyUIStates(android.app.Activity activity, States navigationBarState, States statusBarState)
    {
        _Activity = activity;
        _navigationBarState = navigationBarState;
        _statusBarState = statusBarState;

        applyUIStatesAndroid();
    }

    private static void applyUIStatesAndroid()
    {
        int newSystemUiVisibility = 0;
        int newFlags = 0;

        if (_dimmed)
        {
            newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LOW_PROFILE;
        }

        // The draw-background flag is requested only when either bar color differs from the
        // default color.
        if (_navigationBarColor != DEFAULT_BACKGROUND_COLOR || _statusBarColor != DEFAULT_BACKGROUND_COLOR)
        {
            newFlags |= WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
        }

        switch (_statusBarState)
        {
            case Hidden:
                newFlags |= WINDOW_FLAG_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN;
                // Hidden keeps the translucency recorded by an earlier call. So hiding the status
                // bar after TranslucentOverContent still sets the translucent-status flag.
                if (_isStatusBarTranslucent)
                {
                    newFlags |= WINDOW_FLAG_TRANSLUCENT_STATUS;
                }
                break;
            case Visible:
                // The visible states reset the remembered translucency, so a later Hidden will not
                // bring the translucent flag back.
                _isStatusBarTranslucent = false;
                newFlags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN;
                break;
            case VisibleOverContent:
                _isStatusBarTranslucent = false;
                newFlags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN;
                newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                break;
            case TranslucentOverContent:
                _isStatusBarTranslucent = true;
                newFlags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN | WINDOW_FLAG_TRANSLUCENT_STATUS;
                newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
                break;
        }

        switch (_navigationBarState)
        {
            case Hidden:
                newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_FULLSCREEN |
                        VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION |
                        VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
                // As for the status bar, Hidden reuses the navigation translucency stored by a
                // previous call.
                if (_isNavigationBarTranslucent)
                {
                    newFlags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
                }
                break;
            case Visible:
                _isNavigationBarTranslucent = false;
                newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE;
                break;
            case VisibleOverContent:
                _isNavigationBarTranslucent = false;
                newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE | VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                break;
            case TranslucentOverContent:
                _isNavigationBarTranslucent = true;
                newFlags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
                newSystemUiVisibility |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE | VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
                break;
        }

        // The keep-screen-on bit is added on every call, whatever states were passed.
        newFlags |= WINDOW_FLAG_KEEP_SCREEN_ON;

        // Example: status Visible and navigation Hidden, with no dimming, give window flags
        // 2048|128 = 2176 and a view mask of 4|2|4096 = 4102.
        setFlags(newFlags);
        setSystemUiVisibility(newSystemUiVisibility);
    }

    private static void setSystemUiVisibility(int systemUiVisibilityValue)
    {
        // The parameter shadows the static field, hence the class-qualified names. The mask is
        // stored before the checks, so it is kept even with no activity or on a platform older
        // than Ice Cream Sandwich.
        ApplicationChrome.systemUiVisibilityValue = systemUiVisibilityValue;
        if (_Activity != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try {

                {
                    _Activity.getWindow().getDecorView().setSystemUiVisibility(ApplicationChrome.systemUiVisibilityValue);
                }
            }
            catch (Exception e)
            {
                // Failures are only logged, so applyUIStatesAndroid carries on and the stored
                // value stays as set.
                android.util.Log.e("ApplicationChrome", "setSystemUiVisibility:" + e.toString());
            }
        }
    }

    private static void setFlags(int flagsValue)
    {
        ApplicationChrome.flagsValue = flagsValue;
        if (_Activity != null && android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.ICE_CREAM_SANDWICH)
        {
            try
            {
                // A mask of all ones makes setFlags replace every window flag. Any flag not in the
                // new value, including one set elsewhere, is cleared.
                _Activity.getWindow().setFlags(ApplicationChrome.flagsValue, 0xFFFFFFFF);
            }
            catch (Exception e)
            {
                android.util.Log.e("ApplicationChrome", "setFlags:" + e.toString());
            }
        }
    }

}
