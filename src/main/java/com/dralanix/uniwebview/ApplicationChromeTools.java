/*
 * Turns a requested state for the status bar and the navigation bar into two bit masks and applies
 * them to one window on the UI thread: window flags, and decor-view system UI visibility flags.
 * HiddenNavigationBar stores the window, the activity and the options in static fields and sets
 * both bars to Hidden. It then calls applyUIStatesAndroid, which builds both masks and passes them
 * to setFlags and setSystemUiVisibility. All state is static, so each call acts on whichever
 * window was passed last.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

public class ApplicationChromeTools
{
	/**
	 * Unknown matches no case in applyUIStatesAndroid, so a bar in that state adds no flags.
	 */
	public enum States
	{
		Unknown, Visible, VisibleOverContent, TranslucentOverContent, Hidden
	}
	
	/** 系统UI标志低调模式*/
	private static int VIEW_SYSTEM_UI_FLAG_LOW_PROFILE = View.SYSTEM_UI_FLAG_LOW_PROFILE;
	/** 系统UI标志隐藏导航*/
	private static int VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_HIDE_NAVIGATION;
	/** 系统UI标志全屏*/
	private static int VIEW_SYSTEM_UI_FLAG_FULLSCREEN = View.SYSTEM_UI_FLAG_FULLSCREEN;
	
	private static int VIEW_SYSTEM_UI_FLAG_VISIBLE = View.SYSTEM_UI_FLAG_VISIBLE;
	
	/** 系统UI标志布局稳定 */
	private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE = View.SYSTEM_UI_FLAG_LAYOUT_STABLE;
	/** 系统UI标志布局隐藏导航 */
	private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION = View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
	/** 系统UI标志布局全屏 */
	private static int VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN = View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;

	/** 系统UI标志沉浸式 */
	private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE = View.SYSTEM_UI_FLAG_IMMERSIVE;
	/** 系统UI标志沉浸式粘性 */
	private static int VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY = View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
	
	/** 窗口标志布局在屏幕*/
	private static int WINDOW_FLAG_LAYOUT_IN_SCREEN = WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;
	
	/** 窗口标志全屏 */
	private static int WINDOW_FLAG_FULLSCREEN = WindowManager.LayoutParams.FLAG_FULLSCREEN;

	/** 窗口标志强制非全屏*/
	private static int WINDOW_FLAG_FORCE_NOT_FULLSCREEN = WindowManager.LayoutParams.FLAG_FORCE_NOT_FULLSCREEN;
	
	/** 窗口标志半透明状态栏*/
	private static int WINDOW_FLAG_TRANSLUCENT_STATUS = WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS;
	/**窗口标志半透明导航栏*/
	private static int WINDOW_FLAG_TRANSLUCENT_NAVIGATION = WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION;
	
	/**窗口标志绘制系统栏背景*/
	private static int WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS = WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
	
	/** 状态栏状态 */
	private static States _statusBarState;
	/** 导航栏状态 */
	private static States _navigationBarState;
	/** 导航栏是否透明*/
	private static boolean _isNavigationBarTranslucent = true;
	/** 状态栏是否透明 */
	private static boolean _isStatusBarTranslucent;
	/** 状态栏颜色 */
	private static int _statusBarColor = Color.BLACK;
	/** 导航栏颜色 */
	private static int _navigationBarColor = Color.BLACK;
	/** 默认背景颜色*/
	private static int DEFAULT_BACKGROUND_COLOR = Color.BLACK;
	
	private static Activity MyActivity;
	
	/**window窗口对象 */
	private static Window MyWindow;
	/** 是否是对话框 */
	private static boolean _isDialog;
	/** 是否渐暗*/
	private static boolean _dimmed;
	
	/**系统UI显示 */
	private static int systemUiVisibilityValue;
	
	/**
	 * The setFlags runnable reads this field, like systemUiVisibilityValue, when it runs; it does
	 * not keep a captured copy, so a later call made before it runs makes it apply the newer mask.
	 */
	private static int flagsValue;
	
	/**
	 * Both state fields must be non-null, because a switch on a null enum throws. Example from
	 * HiddenNavigationBar with translucent navigation: both colours are the default black, so
	 * there is no bar-background flag. Status Hidden adds FULLSCREEN and LAYOUT_IN_SCREEN.
	 * Navigation Hidden adds FULLSCREEN, HIDE_NAVIGATION and IMMERSIVE_STICKY to the visibility
	 * mask and TRANSLUCENT_NAVIGATION to the window flags.
	 */
	private static void applyUIStatesAndroid()
	{
		int systemUIVisibilityFlags = VIEW_SYSTEM_UI_FLAG_VISIBLE;
		//Dimmed背景显示
		if(_dimmed)
		{
			systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LOW_PROFILE;
		}

		//获取窗口flag
		int flags = 0;
		if (_navigationBarColor != DEFAULT_BACKGROUND_COLOR || _statusBarColor != DEFAULT_BACKGROUND_COLOR)
		{
			flags |= WINDOW_FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS;
		}

		switch (_statusBarState)
		{
			case Hidden:
				flags |= WINDOW_FLAG_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN;
				// Hidden keeps the translucency left by an earlier state, because only the other
				// cases rewrite _isStatusBarTranslucent.
				if (_isStatusBarTranslucent)
				{
					flags |= WINDOW_FLAG_TRANSLUCENT_STATUS;
				}
				break;
			case Visible:
				_isStatusBarTranslucent = false;
				flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN;
				break;
			case TranslucentOverContent:
				_isStatusBarTranslucent = true;
				flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN;
				flags |= WINDOW_FLAG_TRANSLUCENT_STATUS;
				systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
				break;
			case VisibleOverContent:
				_isStatusBarTranslucent = false;
				flags |= WINDOW_FLAG_FORCE_NOT_FULLSCREEN | WINDOW_FLAG_LAYOUT_IN_SCREEN;
				systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN;
		}

		switch (_navigationBarState)
		{
			case Hidden:
				systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_FULLSCREEN |
						VIEW_SYSTEM_UI_FLAG_HIDE_NAVIGATION |
						VIEW_SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
				if (_isNavigationBarTranslucent)
				{
					flags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
				}
				break;
			case Visible:
				_isNavigationBarTranslucent = false;
				systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE;
				break;
			case TranslucentOverContent:
				_isNavigationBarTranslucent = true;
				flags |= WINDOW_FLAG_TRANSLUCENT_NAVIGATION;
				systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE |
						VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
				break;
			case VisibleOverContent:
				_isNavigationBarTranslucent = false;
				systemUIVisibilityFlags |= VIEW_SYSTEM_UI_FLAG_LAYOUT_STABLE |
						VIEW_SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION;
				break;
		}
		setFlags(flags);
		setSystemUiVisibility(systemUIVisibilityFlags);
	}

	//Android设置窗口效参
	private static void setSystemUiVisibility(final int visibility)
	{
		systemUiVisibilityValue = visibility;
		runSafelyOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				MyWindow.getDecorView().setSystemUiVisibility(systemUiVisibilityValue);
			}
		});
	}
	
	private static void setFlags(final int flags)
	{
		flagsValue = flags;
		runSafelyOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				// A mask of -1 makes flagsValue replace every window flag, so any flag not in it
				// is cleared; the dialog extras below are added afterwards so this replacement
				// keeps them.
				MyWindow.setFlags(flagsValue, -1);
				// Dialog windows get a transparent background, let touches outside them reach the
				// windows behind, and resize for the soft keyboard.
				if (_isDialog)
				{
					MyWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
					MyWindow.addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
					MyWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
				}
			}
		});
	}
	
	/**隐藏导航致效果*/
	public static void HiddenNavigationBar(Window win, Activity activity, boolean _isNavigationBarTranslucent, boolean _isDialog)
	{
		if(win == null || activity == null)
		{
			return;
		}
		MyWindow = win;
		MyActivity = activity;
		_statusBarState = States.Hidden;
		_navigationBarState = States.Hidden;
		// The parameters shadow the static fields, so the class name is needed to assign the
		// fields.
		ApplicationChromeTools._isNavigationBarTranslucent = _isNavigationBarTranslucent;
		ApplicationChromeTools._isDialog = _isDialog;
		applyUIStatesAndroid();
	}
	
	/**
	 * Needs MyActivity to be set. runOnUiThread runs the action at once on the UI thread and posts
	 * it otherwise; exceptions are logged with an empty tag and swallowed.
	 */
	protected static void runSafelyOnUiThread(final Runnable r)
	{
		MyActivity.runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Exception e)
				{
					Log.d("", "UniWebView"+" should run on UI thread: " + e.getMessage());
				}
			}
		});
	}
}
