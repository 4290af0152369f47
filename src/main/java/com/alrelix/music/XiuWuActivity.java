/*
 * Hosts a Unity player full screen and forwards lifecycle, permission, key and activity-result
 * events to the SDK plugin and the player. Game code calls its public methods for several jobs:
 * notch detection through cutout insets and vendor-specific reflection, voice recording and
 * playback with a temporary music-volume change, an in-app APK update, clipboard access, and
 * opening web view or camera activities. The update runs its download on a worker thread, and a
 * main-looper Handler drives the progress, error and exit dialogs from the messages that thread
 * posts. State is shared across these paths: the static mUnityPlayer, the DialogTag string, and
 * the download counters used by both the worker thread and the dialogs. The focus tag is set by a
 * broadcast receiver and read when the window regains focus.
 */
package com.alrelix.music;

import android.Manifest;
import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Dialog;
import android.app.PendingIntent;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.ClipData;
import android.content.ClipDescription;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.MediaPlayer;
import android.media.MediaRecorder;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.DisplayCutout;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowInsets;
import android.view.WindowManager;

import androidx.core.app.ActivityCompat;
import androidx.core.content.FileProvider;

import com.PritaRio.UniCamera.CameraAty;
import com.netease.ntunisdk.unisdk4PritaRio.AndroidPlugin;
import com.netease.pushclient.PushManager;
import com.dralanix.uniwebview.UniWebViewAndroidPlugin;
import com.dralanix.uniwebview.UniWebViewPerson;
import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.RandomAccessFile;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.URL;
import java.net.URLConnection;
import java.util.Calendar;

public class XiuWuActivity extends Activity 
{
	/**
	 * Request code sent by permissionListener. It is the only code for which
	 * onRequestPermissionsResult runs StartPermissionDone again.
	 */
	private static final int REQUEST_PERMISSIONS_STATE_CODE = 88;
	/**
	 * Passed as the feature argument to the reflective isFeatureSupport call in
	 * hasNotchInScreenAtVoio.
	 */
	public static final int NOTCH_IN_SCREEN_VOIO = 0x00000020;//是否有凹槽
	public static final int ROUNDED_IN_SCREEN_VOIO = 0x00000008;//是否有圆角
	/**
	 * Static, so a relaunched instance can reuse the player. It is created only in onCreate, and
	 * most handlers below dereference it without a null check, so they rely on that creation
	 * having happened.
	 */
	private static UnityPlayer mUnityPlayer;
	public static ClipboardManager clipboard;
	static
	{
		LogLifeCircle("XiuWuActivity static");
	}
	/**
	 * "1" means idle. WebViewCloseReceiver sets it to BroadcastTag, and onWindowFocusChanged
	 * compares it by identity against that same string object, then resets it.
	 */
	public static String onWindowFocusChangedTag = "1";
	/**
	 * Set by Init. It names the Unity object that gets the "Close" message once the web view has
	 * closed and focus returns.
	 */
	public static String CallBackGameObject = "";
	/**
	 * Used both as the receiver's intent action and as the marker value stored in
	 * onWindowFocusChangedTag.
	 */
	public static String BroadcastTag = "com.uniwebview.close";
	private static String Tag = "Permission";
	private WebViewCloseReceiver webViewCloseReceiver = null;

	@Override protected void onStop()
	{
		super.onStop();
		LogLifeCircle("onStop 111");
		LogLifeCircle("onStop 222");
		// Runs after the framework's onStop, so the plugin sees the activity already stopped.
		AndroidPlugin.HandleOnStop();
		LogLifeCircle("onStop 333");
	}

	@Override protected void onStart()
	{
		LogLifeCircle("onStart 000");
		super.onStart();
		LogLifeCircle("onStart 111");
		// The framework's onStart runs first, then the plugin is told.
		AndroidPlugin.HandleOnStart();
		LogLifeCircle("onStart 222");
	}

	/**
	 * Logs at error level under the "unity" tag so Unity-side messages show up in logcat.
	 */
	public static void unityLog(String msg)
	{
		Log.e("unity", msg);
	}

	@Override protected void onRestart()
	{
		LogLifeCircle("onRestart 000");
		super.onRestart();
		LogLifeCircle("onRestart 111");
		AndroidPlugin.HandleOnRestart();
		LogLifeCircle("onRestart 222");
	}

	@Override protected void onNewIntent(Intent intent)
	{
		LogLifeCircle("onNewIntent 000");
		super.onNewIntent(intent);
		LogLifeCircle("onNewIntent 111");
		// Passes the new intent to the plugin after the framework has handled it.
		AndroidPlugin.HandleOnNewIntent(intent);
		LogLifeCircle("onNewIntent 222");
	}

	@Override protected void onSaveInstanceState(Bundle outState)
	{
		LogLifeCircle("onSaveInstanceState 000");
		super.onSaveInstanceState(outState);
		LogLifeCircle("onSaveInstanceState 111");
		// The plugin may add its own entries to the same outState bundle.
		AndroidPlugin.HandleOnSaveInstanceState(outState);
		LogLifeCircle("onSaveInstanceState 222");
	}

	// Setup activity layout
	@Override protected void onCreate(Bundle savedInstanceState)
	{	

		LogLifeCircle("onCreate 000");
		// Must come before setContentView, which StartPermissionDone calls. Requesting a window
		// feature after content is set throws.
		super.requestWindowFeature(Window.FEATURE_NO_TITLE);
		LogLifeCircle("onCreate 111");
		super.onCreate(savedInstanceState);
		LogLifeCircle("onCreate 222");
		// Clears the Unity shader cache directory on every launch, before the player is created.
		DeleteShaderCacheFiles();
		LogLifeCircle("onCreate 333");
		// Keep the screen on
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		LogLifeCircle("onCreate 444");
		// When the intent carries FLAG_ACTIVITY_BROUGHT_TO_FRONT, the existing static player is
		// kept, and StartPermissionDone then finishes this duplicate instance.
		if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) == 0)
			mUnityPlayer = new UnityPlayer(this);
		LogLifeCircle("onCreate 555");
		// First run at startup. It runs again after a permission result with
		// REQUEST_PERMISSIONS_STATE_CODE.
		StartPermissionDone();
		LogLifeCircle("onCreate 666");
		// Gives GameReport a reference to this activity.
		GameReport.getInstance().SetXiuwuActivity(XiuWuActivity.this);
		LogLifeCircle("onCreate 777");
	}

	/**
	 * On API 28 and up, lets content extend into the cutout on the short edges. It also installs
	 * an insets listener that fills isNotchScreen and NotchHeight. hasNotchScreen and
	 * getNotchHeight read those fields, so their values are only set once insets have been
	 * dispatched to the decor view.
	 */
	private void AdaptationAndroidP() {
		Log.e("Test", "get in AdaptationAndroidP ");
		try {
			Log.e("TestP", "Build.VERSION.SDK_INT" + Build.VERSION.SDK_INT);
			if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
				
				WindowManager.LayoutParams lp = getWindow().getAttributes();
				if(lp != null)
				{
					Log.e("TestP", "WindowManager.LayoutParams lp is Exit");
					// The new layout mode takes effect only when the changed attributes are
					// written back with setAttributes.
					lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
					getWindow().setAttributes(lp);
				}


				View decorView = getWindow().getDecorView();
				decorView.setOnApplyWindowInsetsListener(new View.OnApplyWindowInsetsListener() {
					@Override
					public	WindowInsets onApplyWindowInsets(View view, WindowInsets insets) {
						DisplayCutout cutout = insets.getDisplayCutout();
						if (cutout == null) {
							isNotchScreen = false;
						} else {
							isNotchScreen = true;
							// Stores the left safe inset, not the top one. getNotchHeight returns
							// this value unchanged on API 28 and up.
							NotchHeight = cutout.getSafeInsetLeft();

							Log.e("test", "cutout.getSafeInsetTop(): " + cutout.getSafeInsetTop() + ","
								+ "cutout.getSafeInsetBottom(): " + cutout.getSafeInsetBottom() + ","
								+ "cutout.getSafeInsetLeft(): " + cutout.getSafeInsetLeft() + ","
								+ "cutout.getSafeInsetRight(): " + cutout.getSafeInsetRight());
						}
						// Returns the insets unchanged so the view's normal inset handling still
						// runs.
						return insets;
					}
				});
			}
		}catch(Exception e)
		{
			Log.e("TestP", "Exception: " + e);
		}

		
	}

	private boolean isNotchScreen = false;
	private int NotchHeight = 0;
	/**
	 * Reaches getRootWindowInsets and getDisplayCutout through reflection and updates
	 * isNotchScreen. If the root insets are null, for example before the view is attached, the
	 * getClass call throws and the catch leaves the field unchanged. Below API 28 the cached field
	 * is returned as is.
	 */
	private boolean IsCutout()
	{
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			try {
				View decorView = this.getWindow().getDecorView();
				//decorView is a root view of activity
				Class decorViewClazz = decorView.getClass();
				Method method = decorViewClazz.getMethod("getRootWindowInsets");

				Object obj = method.invoke(decorView);

				Class windowInsetsClazz = obj.getClass();
				Method methodDisplay = windowInsetsClazz.getMethod("getDisplayCutout");
				Object objDisplay = methodDisplay.invoke(obj);
				if (objDisplay == null)
				{
					isNotchScreen = false;
				}
				else {
					isNotchScreen = true;
				}
				Log.e("Test","isCutOut is :" + isNotchScreen);
			} catch (Exception e) {
				Log.e("Test", "get cutoutinfo failed, Exception :"+e);
			}
		}
		return isNotchScreen;
	}
	public boolean hasNotchScreen() {
		// Short-circuits in order: the cached cutout flag, the system property check, then three
		// vendor probes. The probes use the player's context, so mUnityPlayer must already exist.
		if ((this.isNotchScreen || getInt("ro.miui.notch", this) == 1) || hasNotchAtHuawei(mUnityPlayer.getContext()) ||
				hasNotchInOppo(mUnityPlayer.getContext()) || hasNotchInScreenAtVoio(mUnityPlayer.getContext()))
		{
			Log.e("Test", "hasNotchScreen is true");
			return true;
		}
		else
		{
			Log.e("Test", "hasNotchScreen is false");
			return false;
		}

	}

	//判断华为手机是否有刘海
	public static boolean hasNotchAtHuawei(Context context) {
		// Loads a vendor utility class by name and invokes its static hasNotchInScreen; the class
		// object is passed as the ignored receiver. On devices without that class the result stays
		// false.
		boolean ret = false;
		try {
			ClassLoader cl = context.getClassLoader();
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("hasNotchInScreen");
			ret = (Boolean) get.invoke(HwNotchSizeUtil);
			Log.e("testhuawei", "当前的ret is :" + ret);
		} catch (ClassNotFoundException e) {
			Log.e("testhuawei", "hasNotchInScreen ClassNotFoundException" + e);
		} catch (NoSuchMethodException e) {
			Log.e("testhuawei", "hasNotchInScreen NoSuchMethodException" + e);
		} catch (Exception e) {
			Log.e("testhuawei", "hasNotchInScreen Exception" + e);
		} finally {
			// Returning from finally discards any throwable from the try, so the method always
			// returns, and returns false on any failure.
			return ret;
		}
	}

	//判断Vivo手机是否有刘海
	public static boolean hasNotchInScreenAtVoio(Context context) {
		// Scans the declared methods of a vendor feature class for isFeatureSupport, matched
		// without case. It invokes only the first match, with NOTCH_IN_SCREEN_VOIO, and any
		// exception leaves the result false.
		boolean ret = false;
		try {
			ClassLoader classLoader = context.getClassLoader();
			Class<?> ftFeatureCls = classLoader.loadClass("android.util.FtFeature");
			Method methods[] = ftFeatureCls.getDeclaredMethods();
			if (null != methods) {
				for (int i = 0; i < methods.length; i++) {
					Method method = methods[i];
					if (null != method && method.getName().equalsIgnoreCase("isFeatureSupport")) {
						ret = (Boolean) method.invoke(ftFeatureCls, NOTCH_IN_SCREEN_VOIO);
						break;
					}
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
		Log.e("TestVivo", "hasNotch" + ret);
		return ret;
	}

	//判断oppo手机是否有刘海
	public static boolean hasNotchInOppo(Context context) {
		// Plain package-manager feature query, with no reflection and nothing to catch.
		return context.getPackageManager().hasSystemFeature("com.oppo.feature.screen.heteromorphism");
	}

	//获取小米手机上的刘海依据
	public static int getInt(String key, Activity activity) {
		// Reads an integer system property through reflection with default 0, and only on one
		// manufacturer; everywhere else it returns 0. hasNotchScreen treats a value of 1 as a
		// notch.
		int result = 0;
		if (isXiaomi()) {
			try {
				ClassLoader classLoader = activity.getClassLoader();
				@SuppressWarnings("rawtypes")
				Class SystemProperties = classLoader.loadClass("android.os.SystemProperties");
				//参数类型
				@SuppressWarnings("rawtypes")
				Class[] paramTypes = {String.class, int.class};
				Method getInt = SystemProperties.getMethod("getInt", paramTypes);
				//参数
				Object[] params = {key, 0};
				// The second parameter is the default that SystemProperties.getInt returns when
				// the key is unset. The boxed Integer result is unboxed here.
				result = (int) getInt.invoke(SystemProperties, params);

			} catch (ClassNotFoundException e) {
				Log.e("TestMi", "TestMi1");
				e.printStackTrace();
			} catch (NoSuchMethodException e) {
				Log.e("TestMi", "TestMi2");
				e.printStackTrace();
			} catch (IllegalAccessException e) {
				Log.e("TestMi", "TestMi3");
				e.printStackTrace();
			} catch (IllegalArgumentException e) {
				Log.e("TestMi", "TestMi4");
				e.printStackTrace();
			} catch (InvocationTargetException e) {
				Log.e("TestMi", "TestMi5");
				e.printStackTrace();
			}
		}
		Log.e("TestMi", "result is:" + result);
		return result;
	}

	public static boolean isXiaomi() {

		Log.e("aaa", "是不是小米手机" + "Xiaomi".equals(Build.MANUFACTURER));
		// Exact, case-sensitive match on Build.MANUFACTURER.
		return "Xiaomi".equals(Build.MANUFACTURER);
	}

	//获取状态栏高度
	public int getStatusBarHeight(Context context) {
		// Looks up the framework dimension by name. getIdentifier returns 0 when it is missing, so
		// the result stays 0.
		int result = 0;
		int resourceId = context.getResources().getIdentifier("status_bar_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	//获取小米手机上的刘海高度
	public int getNotchHeight(Context context) {
		int result = 0;
		// Same lookup pattern as getStatusBarHeight, here for the framework "notch_height"
		// dimension.
		int resourceId = context.getResources().getIdentifier("notch_height", "dimen", "android");
		if (resourceId > 0) {
			result = context.getResources().getDimensionPixelSize(resourceId);
		}
		return result;
	}
	//获取华为手机上的刘海尺寸
	public int[] getHuaweiNotchSize(Context context) {
		// Defaults to {0, 0}, so callers can always read index 1, even when the vendor class is
		// missing.
		int[] ret = new int[] { 0, 0 };
		try {
			ClassLoader cl = context.getClassLoader();
			@SuppressWarnings("rawtypes")
			Class HwNotchSizeUtil = cl.loadClass("com.huawei.android.util.HwNotchSizeUtil");
			Method get = HwNotchSizeUtil.getMethod("getNotchSize");
			ret = (int[]) get.invoke(HwNotchSizeUtil);
		} catch (ClassNotFoundException e) {
			Log.e("test", "getNotchSize ClassNotFoundException ");
		} catch (NoSuchMethodException e) {
			Log.e("test", "getNotchSize NoSuchMethodException ");
		} catch (Exception e) {
			Log.e("test", "getNotchSize Exception ");
		} finally {
			return ret;
		}
	}
	/**
	 * The path depends on the API level. API 28 and up uses NotchHeight cached by the insets
	 * listener; otherwise the manufacturer check picks the dimension lookup, and everything else
	 * uses index 1 of the vendor array when it is positive. Example: on API 26 with neither path
	 * available, the array stays {0, 0} and 0 is returned.
	 */
	public int getNotchHeight() {
		int notchHeight = 0;
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
			notchHeight = NotchHeight;

		} else if (isXiaomi()) {
			notchHeight = getNotchHeight(mUnityPlayer.getContext());
		} else {
			int[] ret = getHuaweiNotchSize(mUnityPlayer.getContext());
			if (ret[1] > 0) {
				notchHeight = ret[1];
			}
		}
		return notchHeight;
	}
	@Override
	public void onRequestPermissionsResult(int requestCode,
											  String[] permissions, int[] grantResults) {
		// params --1. callback 回调的标示  2.申请的权限 3. 申请的结果
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// The plugin and the push manager see every result before this activity checks its own
		// request code.
		AndroidPlugin.HandleOnRequestPermissionsResult( requestCode, permissions, grantResults );
		PushManager.onRequestPermissionsResult(requestCode, permissions, grantResults);
		// Failed grants are only logged. StartPermissionDone still runs whether or not the
		// permissions were granted.
		if (requestCode == REQUEST_PERMISSIONS_STATE_CODE) {
			// 逐一比对每项权限申请的结果
			// 权限申请结果不为空的情况下
			if (grantResults != null) {
				// 如果数组为0则说明取消授权，进行提示
				if (grantResults.length <= 0) {
					Log.d(Tag, "获取授权失败");

				}
				for (int result : grantResults) {
					if (result != PackageManager.PERMISSION_GRANTED) {
						Log.d(Tag, "获取授权失败");
						break;
					}
				}
			}
			// Re-runs player init and setContentView a second time after the startup call. Only
			// the receiver registration inside it guards against repeating.
			StartPermissionDone();
		}
	}
	
	/**
	 * A brought-to-front instance finishes itself here. Otherwise it sets up the Unity player and
	 * its view, then the cutout handling, push, and the web-view close receiver.
	 */
	public void StartPermissionDone()
	{
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0) {
            // Close ourself to prevent duplicate activities from appearing.
            finish();
            return;
        }

        // Hide the status bar if the player settings ask for it
        if (mUnityPlayer.getSettings().getBoolean("hide_status_bar", true)) {
            getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }

        // The default mode is 1 when the player settings do not define gles_mode.
        int glesMode = mUnityPlayer.getSettings().getInt("gles_mode", 1);
        mUnityPlayer.init(glesMode, false);

        View playerView = mUnityPlayer.getView();
        // The player view is handed to XiuWuGpuInfo.makeView before it becomes the content view.
        XiuWuGpuInfo.makeView(this,(ViewGroup)playerView);
        setContentView(playerView);
        // Gives the player view focus so key input reaches it.
        playerView.requestFocus();
		AdaptationAndroidP();
		startPush();
		// The null check keeps one registration per instance; onDestroy unregisters it.
		if (webViewCloseReceiver == null) {
			webViewCloseReceiver = new WebViewCloseReceiver();
			XiuWuActivity.this.registerReceiver(webViewCloseReceiver, new IntentFilter(BroadcastTag));
		}

	}
	
	@Override protected void onDestroy ()
	{
		super.onDestroy();

        // A brought-to-front instance never registered the receiver or owned the player, so it
        // skips all teardown.
        if ((getIntent().getFlags() & Intent.FLAG_ACTIVITY_BROUGHT_TO_FRONT) != 0)
        {
            return;
        }

		if (webViewCloseReceiver != null) {
			unregisterReceiver(webViewCloseReceiver);
		}
		AndroidPlugin.HandleOnDestroy();
		// Quits the shared player after the plugin has been told about the destroy.
		mUnityPlayer.quit();
	}

	// Pause Unity
	@Override protected void onPause()
	{
		super.onPause();

		Log.e("unity","xiuwu onpause");
		
		try{
			
			// IllegalArgumentException from the plugin is caught so the player is still paused.
			AndroidPlugin.HandleOnPause();
			
		} catch( IllegalArgumentException e1 ) {
			e1.printStackTrace();
		}

		if (mUnityPlayer != null) {

			mUnityPlayer.pause();

			// When the activity is finishing, the player is quit here rather than waiting for
			// onDestroy.
			if (isFinishing()) {
				mUnityPlayer.quit();
			}
		}
	}

	// Resume Unity
	@Override protected void onResume()
	{
		super.onResume();
				
		Log.e("unity","audition onResume");
		
		try{
			
			// As in onPause, a plugin IllegalArgumentException must not stop the player from
			// resuming.
			AndroidPlugin.HandleOnResume();
			 
		} catch( IllegalArgumentException e1 ) {
			e1.printStackTrace();
		}
		
		if (mUnityPlayer != null) {
			mUnityPlayer.resume();
		}
	}
	
	@Override
    protected void onActivityResult( int requestCode, int resultCode, Intent data )
    {
        super.onActivityResult( requestCode, resultCode, data );
		
        try{
	        
	        Log.e("unity","onActivityResult");
	
			// Every activity result goes to the plugin, whichever request started it.
			AndroidPlugin.HandleOnActivityResult( requestCode, resultCode, data );
			
		} catch( IllegalArgumentException e1 ) {
			e1.printStackTrace();
		}
    }

	// This ensures the layout will be correct.
	@Override public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		if (mUnityPlayer!= null) {
			// Passes the new configuration to the player so its layout stays correct.
			mUnityPlayer.configurationChanged(newConfig);
		}
		
		AndroidPlugin.HandleOnConfigurationChanged(newConfig);
	}

	// Notify Unity of the focus change.
	@Override public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (mUnityPlayer != null) {
			mUnityPlayer.windowFocusChanged(hasFocus);
		}
		if (hasFocus) {
			Log.e("AndroidPlugin", "onWindowFocusChanged:"+onWindowFocusChangedTag);
			// True only after WebViewCloseReceiver has fired. The game object is told once, the
			// tag is reset to "1", and the system bars are hidden again.
			if (onWindowFocusChangedTag == BroadcastTag)
			{
				UnityPlayer.UnitySendMessage(CallBackGameObject,"Close", "CloseOK");
				onWindowFocusChangedTag = "1";
				ApplicationChrome.applyUIStates(XiuWuActivity.this, ApplicationChrome.States.Hidden, ApplicationChrome.States.Hidden);//在窗口关闭之后还是要走这里，继续设置全屏
			}
		}
	}
	
	@Override public boolean onKeyMultiple(int keyCode, int repeatCount, KeyEvent event)
	{
		// Key callbacks go straight to the player, and its return value tells the framework
		// whether the event was consumed.
		return mUnityPlayer.onKeyMultiple(keyCode, repeatCount, event);
	}

	@Override public void onBackPressed() {
		// The framework's default back handling runs before the plugin is told.
		super.onBackPressed();
		AndroidPlugin.HandleOnBackPressed();
	}
	
	@Override public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyDown(keyCode, event);
	}
	
	/**
	 * Setting DialogTag makes downloadDialogListener treat OK as "finish the activity" and Cancel
	 * as "reopen the progress dialog". Its texts come from the public strings the game sets.
	 */
	void ShowExitDialog()
	{
		DialogTag = "ExitDialog";
		AlertDialog alertDialog = new AlertDialog.Builder(this).create(); 
		alertDialog.setTitle(exitDownloadTitle); 
		alertDialog.setMessage(exitDownloadProcessTips); 
		alertDialog.setCancelable(false); 
		alertDialog.setButton(exitDownloadBTOK, downloadDialogListener); 
		alertDialog.setButton2(exitDownloadBTCance, downloadDialogListener);
		alertDialog.show();
	}
	
	@Override public boolean onKeyUp(int keyCode, KeyEvent event)
	{
		return mUnityPlayer.onKeyUp(keyCode, event);
	}

	/**
	 * Each is reused across calls, then released and nulled by stopRecord or stopPlay.
	 */
	private MediaPlayer mediaPlayer = null;
	private MediaRecorder mediaRecorder = null;
	/**
	 * Fixed temp path for the current recording, kept so stopRecord can copy it out.
	 */
	private String tempfilename = "";
	private String log = "android logcat XiuWuActivity ";
	
	/**
	 * Reuses one recorder and resets it before configuring. MediaRecorder needs the source set
	 * before the output format, the format before the encoder, and all of these before prepare.
	 * Output is AMR-NB from the microphone into a fixed temp file.
	 */
	private void startRecord(final int channels, final int samplingRate) 
	{
		System.out.println("android logcat startRecord channels="+channels+" samplingRate="+samplingRate);
		if(mediaRecorder == null)
			mediaRecorder = new MediaRecorder();
		mediaRecorder.reset();
		mediaRecorder.setAudioChannels(channels);
		mediaRecorder.setAudioSamplingRate(samplingRate);
		mediaRecorder.setAudioSource(MediaRecorder.AudioSource.MIC);
		mediaRecorder.setOutputFormat(MediaRecorder.OutputFormat.AMR_NB);
		mediaRecorder.setAudioEncoder(MediaRecorder.AudioEncoder.AMR_NB);
		tempfilename = getDiskFilesDir() + "/" + "tempVoive";
		// Uses this class's deleteFile override, which takes a full path, to remove the previous
		// recording.
		deleteFile(tempfilename);
		mediaRecorder.setOutputFile(tempfilename);
		// If prepare or start fails, the recorder is released and nulled, so a later stopRecord
		// returns at once.
		try {
			mediaRecorder.prepare();
			mediaRecorder.start();
		} catch (IllegalStateException e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
		} catch (IOException e) {
			e.printStackTrace();
			mediaRecorder.release();
			mediaRecorder = null;
		}
	}

	/**
	 * Takes an absolute path, unlike Context.deleteFile, which takes a name inside the private
	 * files directory. It returns false when the path is not an existing regular file.
	 */
	@Override
	public boolean deleteFile(String fileName) 
	{
		File file = new File(fileName);
		if (file.isFile() && file.exists()) {
			return file.delete();
		}
		return false;
	}
	/**
	 * Stops recording and, when fileName is non-empty, copies the temp file there in 512-byte
	 * chunks; an empty name discards the take. The recorder is always released afterwards, so the
	 * next startRecord builds a new one.
	 */
	private void stopRecord(final String fileName) 
	{
		System.out.println("android logcat stopRecord fileName="+fileName);
		if(mediaRecorder == null)
			return;
		mediaRecorder.stop();
		if(!(fileName == null || fileName.isEmpty()))
		{
			File tempf = new File(tempfilename);
			if(tempf.exists())
			{
				File dst = new File(fileName);
				if (!dst.exists()) {
					try {
						dst.createNewFile();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
				FileInputStream is = null;
				FileOutputStream os = null;
				try {
					is = new FileInputStream(tempf);
					os = new FileOutputStream(dst);
					byte[] buffer = new byte[512];
					int length = 0;
					while (-1 != (length = is.read(buffer))) {
						os.write(buffer, 0, length);
					}
					is.close();
					os.close();
				} catch (FileNotFoundException e) {
					e.printStackTrace();
				} catch (IOException e) {
					e.printStackTrace();
					// On a read or write error, the partial destination file is removed.
					dst.delete();
				} 
				catch (Exception e)
				{
				}
				finally
				{
					try {
						if (is != null) is.close();
						if (os != null) os.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		}
		mediaRecorder.release();
		mediaRecorder = null;

	}
	AudioManager audioManager = null;
	/**
	 * The volume of the music stream before playback scaled it. It is valid only while
	 * volumeSavedTag is 0.
	 */
	int savedVolume = -1;
	/**
	 * -1 means no volume is saved. startPlay sets it to 0 when it captures the volume, and
	 * ResetStreamVolume sets it back to -1.
	 */
	int volumeSavedTag = -1;
	/**
	 * Scales the saved music volume by the volume factor and caps it at the stream maximum.
	 * Example: saved 10 with factor 1.5 gives round(15.0) = 15; saved 12 gives 18, capped to a
	 * maximum of 15. The volume is captured only while the tag is -1, so repeated plays scale the
	 * original level, not an already scaled one.
	 */
	private void startPlay(final String fileName, float volume) 
	{
		System.out.println("android logcat startPlay fileName="+fileName);
		if (mediaPlayer == null) {
			mediaPlayer = new MediaPlayer();
		}
		mediaPlayer.reset();
		//设置streamtype属性
		try {
				// Sets both the legacy stream type and equivalent attributes; any failure is only
				// logged, and playback goes on.
				mediaPlayer.setAudioStreamType(AudioManager.STREAM_MUSIC);
				AudioAttributes.Builder builder = new AudioAttributes.Builder();
				builder.setLegacyStreamType(AudioManager.STREAM_MUSIC);
				AudioAttributes audioAttributes = builder.build();
				mediaPlayer.setAudioAttributes(audioAttributes);
				Log.e("Unity", "setAudioStreamType is Begin");
			} catch (Exception e) {
				Log.e("Unity", "setAudioStreamType is Error");
			}

		if ( audioManager == null ) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE); //获取音频管理器
		}

		int max = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);//返回当前手机的最大音量
		if ( volumeSavedTag == -1 )
		{
			savedVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC); //返回当前音量
			volumeSavedTag = 0;
		}
		int setVolume = Math.round(savedVolume* volume);

		if(setVolume > max)
		{
			setVolume = max;
		}
		Log.e("",("max:"+max+"current:"+savedVolume+"setVolume:"+setVolume));

		if ( volumeSavedTag == 0 )
		{
			audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, setVolume, 0);//设置当前的音量
		}
		try {
			File file = new File(fileName);
			if (file.exists()) {
				FileInputStream fis = new FileInputStream(file);
				mediaPlayer.setDataSource(fis.getFD());
				fis.close();
			}
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		// Both listeners restore the volume and tell the chat object playback ended. onError
		// returns false, which makes MediaPlayer also call the completion listener.
		mediaPlayer.setOnCompletionListener(new MediaPlayer.OnCompletionListener() {
			// 播放结束时恢复音量并通知Unity
			@Override
			public void onCompletion(MediaPlayer arg0) {
				ResetStreamVolume();
				UnityPlayer.UnitySendMessage("CommonScript/Chat", "OnPlatformPlayFinish", "");
			}
		});
		mediaPlayer.setOnErrorListener(new MediaPlayer.OnErrorListener() {
			@Override
			public boolean onError(MediaPlayer mp, int what, int extra) 
			{
				ResetStreamVolume();
				UnityPlayer.UnitySendMessage("CommonScript/Chat", "OnPlatformPlayFinish", "");
				return false;
			}
		});

		
		try {
			// prepare is synchronous and runs on the calling thread. start follows even when
			// prepare has thrown.
			mediaPlayer.prepare();
		} catch (IllegalStateException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		mediaPlayer.start(); // 开始播放

	}

	private void stopPlay() 
	{
		System.out.println("android logcat stopPlay");
		if(mediaPlayer == null)
		{
			return;
		}
		// The volume is restored before the player stops, so the change does not outlive the
		// sound.
		ResetStreamVolume();
		if (mediaPlayer.isPlaying()) {
			mediaPlayer.stop(); // 停止播放
		}
		// Released and nulled, so the next startPlay creates a fresh player.
		mediaPlayer.release();
		mediaPlayer = null;

	}
	/**
	 * Writes savedVolume back to the music stream and clears the tag, so the next startPlay reads
	 * the current volume again.
	 */
	void ResetStreamVolume()
	{
		if ( audioManager == null ) {
			audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
		}
		audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, savedVolume, 0);
		volumeSavedTag = -1;
	}


	

	private ProgressDialog downloadProgress  = null;
	private Dialog errorDialog = null;
	/**
	 * Bytes written so far across resumed attempts. It is also the offset the next retry resumes
	 * from.
	 */
	private int readCount = 0;
	/**
	 * Total size taken from the first response of a download, so resumed requests with smaller
	 * lengths do not shrink the progress maximum.
	 */
	private int allLength = 0;
	/**
	 * Consecutive failed attempts. It is reset after success and by the retry button.
	 */
	private int errortimes = 0;
	/**
	 * Dismisses its dialog, then requests phone-state and storage access under
	 * REQUEST_PERMISSIONS_STATE_CODE. The answer arrives in onRequestPermissionsResult.
	 */
	DialogInterface.OnClickListener permissionListener =new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			dialog.dismiss();
			ActivityCompat.requestPermissions(XiuWuActivity.this, new String[]
							{
									Manifest.permission.READ_PHONE_STATE,
									Manifest.permission.WRITE_EXTERNAL_STORAGE,
							},REQUEST_PERMISSIONS_STATE_CODE);
		}
	};
	/**
	 * The game fills these in before calling update. They supply the download source and target
	 * plus every dialog text.
	 */
	public String downloadLink = "";
	public String downloadfilePath = "";
	public String errorTitle = "";
	public String errorMessage = "";
	public String errorPositiveMsg = "";
	public String errorNegativeMsg = "";
	public String downloadProcessTitle = "";
	public String exitDownloadProcessTips = "";
	public String exitDownloadTitle = "";
	public String exitDownloadBTOK = "";
	public String exitDownloadBTCance = "";
	public String downloadBTCance = "";
	/**
	 * Shared by the exit dialog and the progress dialog; DialogTag tells them apart. The progress
	 * dialog has only a negative button, which opens the exit dialog. In the exit dialog, OK
	 * finishes the activity and Cancel reopens the progress dialog.
	 */
	DialogInterface.OnClickListener downloadDialogListener = new DialogInterface.OnClickListener()
	{
	 
	   @Override
	   public void onClick(DialogInterface dialog, int which)
	   {
		   switch (which) {
		    case Dialog.BUTTON_POSITIVE:// "确认"按钮
		   	 System.out.println(log+"OnClickListener OK"+DialogTag);
		   	 if(DialogTag == "ExitDialog")//退出游戏
		   	 {
		   		 finish();
		   	 }
		    break;
		    case Dialog.BUTTON_NEGATIVE:// "取消"按钮
		   	System.out.println(log+"update downloadLink="+DialogTag);
		   	if(DialogTag == "ExitDialog")//在下载界面继续下载
		   	{
		   		show(PROGRESS);
		   	}
		   	else if(DialogTag == "DownLoadDialog")//在下载条界面点取消出来的对话框点强制退出
		   	{
		   		ShowExitDialog();
		   	}
		   break;
		  }
	   }
	}; 
	/**
	 * Set by show(PROGRESS) and ShowExitDialog. It is compared by identity against the same
	 * literals assigned in this class.
	 */
	String DialogTag = "";

	/**
	 * Message codes for the handler; show and createDialog reuse PROGRESS and UPDATE_ERROR_DIALOG
	 * as dialog ids.
	 */
	private static final int DOWNLOAD = 1;
    private static final int PROGRESS = 2;
    private static final int ON_DOWNLOAD_COMPLETE = 3;
    private static final int ON_DOWNLOAD_ERROR = 4;
    private static final int UPDATE_ERROR_DIALOG = 7;
    /**
     * Runs on the main looper, so the worker thread can post dialog and install work here.
     * DOWNLOAD starts a fresh download from offset 0; COMPLETE and ERROR close the progress dialog
     * and then install the file or show the retry dialog.
     */
    private Handler handler = new Handler(Looper.getMainLooper())
    {
        @Override
        public void handleMessage(Message m){
            System.out.println(log+"handleMessage what="+m.what);
           super.handleMessage(m);
           switch(m.what){
               case ON_DOWNLOAD_COMPLETE:
               case ON_DOWNLOAD_ERROR:
            	   if(downloadProgress != null)
            	   {
            		   System.out.println(log+"downloadProgress.dismiss");
            		   downloadProgress.dismiss();
            		   downloadProgress = null;
            	   }
    		
            	   if(m.what == ON_DOWNLOAD_COMPLETE)
            	   {
    		    	    // The worker thread put the downloaded file path in obj.
    		    	    String filePath = (String)m.obj;
    		    	   installApk(filePath);
            	   }
            	   else
            	   {
            		   show(UPDATE_ERROR_DIALOG);
            	   }

                break;
               case DOWNLOAD:
            	   System.out.println(log+"handler what="+m.what);
                    new Thread() {
                        @Override
                        public void run() {

                            // Offset 0 makes downloadAPK reset the counters and delete any old
                            // file first.
                            downloadAPK(downloadLink,downloadfilePath,0);
                        }
                    }.start();
                    // The worker may already be running before this dialog exists, which is why
                    // downloadAPK null-checks downloadProgress.
                    show(PROGRESS);
            	   
            	  break;
   
           }
           
       }
   };
    /**
     * Runs off the main thread. It requests bytes from skip onward and writes them at the same
     * offset in the file. On an exception it calls itself with readCount as the new offset, up to
     * five retries. Example: the first attempt dies after 3000 bytes, so errortimes becomes 1 and
     * the retry sends "bytes=3000-" and seeks to 3000.
     */
    public void downloadAPK(String addr,String filePath,int skip)
    {
        	System.out.println(log+"downloadAPK addr="+addr+" filePath="+filePath+" skip="+skip);
        	// Only a fresh start clears the counters and the old file; a resume keeps both.
        	if(skip == 0)
        	{
        		allLength = 0;
        		readCount = 0;
        		File f = new File(filePath);
        		if(f.exists())
        		{
        			f.delete();
        		}
        	}
        	
       InputStream input = null;
       RandomAccessFile randomAccessFile = null;
            
			try {
				URL url = new URL(addr);
	             URLConnection connection = url.openConnection();
	             if(connection==null)
	             {
	            	 return;
	             }
	                // Ten-second limits for both connecting and each read, so a stalled transfer
	                // throws into the retry path.
	                connection.setConnectTimeout(10000);
	                connection.setReadTimeout(10000);
	                
//	                断点续传代码
	                connection.setRequestProperty("RANGE", "bytes=" + skip + "-");
	                
	                // -1 when the server gives no length. On a resumed request it is the remaining
	                // size, not the total.
	                int length = connection.getContentLength();
	                
	                System.out.println(log+"downloadAPK skip="+skip+" length="+length);
	                
	                if(allLength == 0)
	                {
	                	allLength = length;
	                }
	                if(downloadProgress != null)
	                {
	                	downloadProgress.setMax(allLength);
	                }
	                System.out.println(log+length);

                            input = connection.getInputStream();

                            randomAccessFile = new RandomAccessFile(filePath,"rw");
                            //设置文件写入位置，
                            randomAccessFile.seek(skip);

                            byte[] data = new byte[1024];
                             int readlen=0;
                            // Progress is updated on every pass, including the final pass that
                            // reads -1.
                            while (readlen!=-1){
                                System.out.println(log+"readCount="+readCount+" length="+length+" readlen="+readlen);

                                readlen=input.read(data);
                                
                                if (readlen!=-1){
                                    readCount+=readlen;
                                    randomAccessFile.write(data, 0, readlen);
                                }
                             //设置下载进度
                            	 if(downloadProgress != null)
                            	 {
	                            	 downloadProgress.setProgress(readCount);
                            	 }
                            }
                            // Posts completion to the main thread, which dismisses the progress
                            // dialog and starts the install.
                            Message msg = Message.obtain();
                            msg.obj =filePath;
	                        msg.what = ON_DOWNLOAD_COMPLETE;
	                        handler.sendMessage(msg);
	                        System.out.println(log+"\u5a75\u70b4\u57b6\u93b8\u6401\ue516\u936b\u6f9d\u5f52\u5d36\u923a\u5b2b\u5af9\u95bb\u71b8\u6f98\u9868\u6b11\u7d12\u986d\u6393\u5af9");
                            // Clears the counters after a full download so the next update starts
                            // clean.
                            allLength = 0;
                            errortimes = 0;

			} catch (Exception e) {
                 e.printStackTrace();
                 System.out.println(log+"e="+e.toString());
                 // Retries while the count is at most 5. The sixth consecutive failure posts
                 // ON_DOWNLOAD_ERROR instead, so there are at most six attempts.
                 final int ERROR_TIMES = 5;
                 
                 errortimes++;
                 if(errortimes >ERROR_TIMES)
                 {
                     handler.sendEmptyMessage(ON_DOWNLOAD_ERROR);
                     System.out.println(log+"\u5a75\u70b4\u57b6\u93b8\u6401\ue516\u936b\u6f9d\u5f52\u5d36\u9852\u4f7a\u53c6\u5a75\u70b2\u68d9\u752f\u2545\u5d35\u93cd\u3127\u7bbe\u95b8\u2033\u7e50\u6fa7\u67e5\u67e1\u9361\ue15f\u5af9"+errortimes+"\u95c2\u4f78\u6e71\u7eee\ue21e\u5d1d\u59a4\u546d\u03a6\u6fee\u6a3f\u57d6\u934b\u3129\u67d5\u6fe0\u5fd5\u7571\u95bb\u64c4\u62f7");
                 }
                 else if(errortimes <= ERROR_TIMES)
                 {
	                //断点续传
	              	 downloadAPK(addr,filePath,readCount);
	              	 System.out.println(log+"\u5a75\u70b4\u57b6\u93b8\u6401\ue516\u936b\u6f9d\u5f52\u5d36\u9852\ufffd\u7ec0\u52ec\u7e5b\u5bb8\ue1bb\u7c3c\u95ba\u5483\u62f7 \u95c2\u4f78\u642b\u934b\u55db\u5d22\u6963\u51a8\u78fb\u95bf\u6fc6\u68db\u923b\u65c8\u6097\u951d\u5ea1\u5e57\u7f01\u4f8a\u62f7");
                 }
             }
            finally {
            	              	                
                 // Runs only after any nested retry in the catch has returned, so each attempt's
                 // streams close after the attempts made after it.
                 try {
                     if(input!=null)
                     {
                    	 input.close();
                     }
                     if(randomAccessFile!=null)
                     {
                    	 randomAccessFile.close();
                     }
                 } catch (Exception e) {
                    	 e.printStackTrace();
                        System.out.println(log+"close e="+e.toString());
                 }
             }
    }
    /**
     * Creates each dialog lazily, then shows it. Showing the progress dialog also sets DialogTag
     * so the shared listener knows which dialog it is serving.
     */
    private void show(int id)
    {
    	System.out.println(log+"show id="+id);
       if(id == PROGRESS)
       {
       	if(downloadProgress ==  null)
       	{
       		downloadProgress = (ProgressDialog)createDialog(id);
       	}
       	 downloadProgress.show();
   		DialogTag = "DownLoadDialog";
       }
       else if(id == UPDATE_ERROR_DIALOG)
       {
          if(errorDialog ==  null)
          {
        	  errorDialog = createDialog(id);
          }
       	errorDialog.show();
       }
    }
    /**
     * Returns the cached dialog when one exists. The error dialog's positive button resets
     * errortimes and resumes the download from readCount on a new thread. Its negative button
     * notifies the PlatformMgr object. Both buttons null errorDialog, so the next error builds a
     * new dialog.
     */
    private Dialog createDialog(int id)
    {
    	System.out.println(log+"onCreateDialog id="+id);
       //如果该dialog已经被创建，就不要重复创建了
       if(id == PROGRESS)
       {
       	if(downloadProgress!= null)
    	   {
    		   return downloadProgress;
    	   } 
       	downloadProgress = new ProgressDialog(this);
       	downloadProgress.setProgressStyle(ProgressDialog.STYLE_HORIZONTAL);
       	downloadProgress.setTitle(downloadProcessTitle);
       	// Not cancelable, so the only way out is the negative button, which goes to the exit
       	// dialog.
       	downloadProgress.setCancelable(false);
       	downloadProgress.setButton2(downloadBTCance, downloadDialogListener);
       	 return downloadProgress;
       }
       else if(id == UPDATE_ERROR_DIALOG)
       {
          if(errorDialog != null)
          {
       	   return errorDialog;
          }
          AlertDialog.Builder alert = (new AlertDialog.Builder(this)).setTitle(errorTitle);
          alert.setCancelable(false);
          alert.setPositiveButton(errorPositiveMsg, new DialogInterface.OnClickListener() {
                 @Override
                 public void onClick(DialogInterface dialog, int which) {
                	 
                    errortimes=0;
                    new Thread() {
                    public void run() {
                        downloadAPK(downloadLink,downloadfilePath,readCount);
                        }
                    }.start();
                    
                 show(PROGRESS);
                 errorDialog = null;
                 }
          });
          alert.setNegativeButton(errorNegativeMsg, new DialogInterface.OnClickListener() {
              @Override
              public void onClick(DialogInterface dialog, int which) 
              {
            	  errorDialog = null;
                	UnityPlayer.UnitySendMessage("CommonScript/PlatformMgr", "AndroidCheckUpdateCallBack", "");
              } 
     });
     alert.setMessage(errorMessage);
        
          errorDialog = alert.create();
          return  errorDialog;
       }
       else
       {
       	return null;
       }    
    }
    /**
     * Entry point for the update flow. It logs the configured strings, then posts DOWNLOAD so the
     * thread start and dialog happen on the main looper.
     */
    public void update()
    {
    	System.out.println(log+"update");
    	System.out.println(log+"update downloadLink="+downloadLink);
    	System.out.println(log+"update downloadfilePath="+downloadfilePath);
    	System.out.println(log+"update errorTitle="+errorTitle);
    	System.out.println(log+"update errorMessage="+errorMessage);
    	System.out.println(log+"update errorPositiveMsg="+errorPositiveMsg);
    	
    	System.out.println(log+"update errorNegativeMsg="+errorNegativeMsg);
    	System.out.println(log+"update downloadProcessTitle="+downloadProcessTitle);
    	System.out.println(log+"update ExitdownloadProcessTips="+exitDownloadProcessTips);
    	
    	System.out.println(log+"update exitDownloadTitle="+exitDownloadTitle);
    	System.out.println(log+"update exitDownloadBTOK="+exitDownloadBTOK);
    	System.out.println(log+"update exitDownloadBTCance="+exitDownloadBTCance);
    	System.out.println(log+"update downloadBTCance="+downloadBTCance);
        handler.sendEmptyMessage(DOWNLOAD);
    	
    	
    }
    /**
     * From API 24 on, the APK must be shared as a content URI from the FileProvider with authority
     * package name plus ".fileprovider", with a read grant. Older versions use a file URI.
     * getUriForFile throws IllegalArgumentException for paths that the provider does not cover;
     * that is caught and logged.
     */
    public void installApk(String filepath)
    {
    	try
    	{
        Intent installIntent = new Intent(Intent.ACTION_VIEW);
        installIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        File apkFile = new File(filepath);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.N) {
        	Log.e("LKTest", "getUriForFile........." + apkFile);
            Uri apkUri = FileProvider.getUriForFile(this, getPackageName() + ".fileprovider", apkFile);
            installIntent.addFlags(Intent.FLAG_GRANT_READ_URI_PERMISSION);
            installIntent.setDataAndType(apkUri, "application/vnd.android.package-archive");
           Log.e("LKTest", "apkUri........." + apkUri);
        } else {
            installIntent.setDataAndType(Uri.fromFile(apkFile), "application/vnd.android.package-archive");
        }
        Log.e("LKTest", "startActivity..s.5......");
        UnityPlayer.currentActivity.startActivity(installIntent);
        Log.e("LKTest", "startActivity...e..5....");
    	}catch(IllegalArgumentException e)
    	{
    		Log.e("LKTest", "catch........." + e);
    	}
    }
    /**
     * Sets an RTC alarm to send the "com.renrenxiuwu.reboot" broadcast one second from now. Above
     * ECLAIR_MR1 it then opens the home screen and ends the process; older versions use
     * ActivityManager instead. Exceptions are ignored.
     */
    public void reboot()
    {
    	System.out.println("android logcat java reboot");
    	Intent intent=new Intent("com.renrenxiuwu.reboot");
    	PendingIntent restartIntent=PendingIntent.getBroadcast(getApplicationContext(), 0,intent,PendingIntent.FLAG_UPDATE_CURRENT);
    	AlarmManager alarmManager=(AlarmManager)this.getSystemService(Context.ALARM_SERVICE);
    	Calendar calendar = Calendar.getInstance();
    	calendar.add(Calendar.SECOND, 1);
    	alarmManager.set(AlarmManager.RTC, calendar.getTimeInMillis(), restartIntent);
    	int currentVersion = android.os.Build.VERSION.SDK_INT;
    	try{
	    	if(currentVersion>Build.VERSION_CODES.ECLAIR_MR1)
	    	{
		    	Intent startMain = new Intent(Intent.ACTION_MAIN);          
		    	startMain.addCategory(Intent.CATEGORY_HOME);          
		    	startMain.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);          
		    	startActivity(startMain);          
		    	System.exit(0);//退出应用
	    	}                			 
	    	else
	    	{
		    	ActivityManager activityMgr= (ActivityManager) getSystemService(Context.ACTIVITY_SERVICE); 
		    	activityMgr.restartPackage(getPackageName()); 
		    	activityMgr.killBackgroundProcesses(getPackageName());            			
	    	}
    	}catch(Exception e){}
    }
    public String GetBundleId()
    {
    	// The application package name.
    	return getPackageName();
    }
    /**
     * Available system memory in bytes, as reported by ActivityManager.MemoryInfo.availMem.
     */
    public long GetFreeMemory()
    {
    	ActivityManager am = (ActivityManager)getSystemService(Context.ACTIVITY_SERVICE);
    	ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
    	am.getMemoryInfo(info);
    	return info.availMem;
    }
    public int GetTotalMemory()
    {
    	return 0;
    }
	public void startPush()
	{
		// Called from StartPermissionDone during setup.
		AndroidPlugin.startPush(this);
	}

	public static void LogLifeCircle(String log) {
		Log.d("LifeCircle", log);
	}

	public static String getPushRegID() {
		// Device id from the push SDK, logged before it is returned.
		String pushRegID = PushManager.getDevId();
		Log.d("Ngpush", "devId=" + pushRegID);
		return pushRegID;
	}
	/**
	 * Fetches the clipboard service on first use and keeps it in the static field, then sets a
	 * plain-text clip labelled "data".
	 */
	public void CopyTextToClipboard(String str)
	{
		if ( clipboard == null ) {
			clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		}

		ClipData clip = ClipData.newPlainText("data",str);
		clipboard.setPrimaryClip(clip);
	}

	/**
	 * Returns the first item's text only when the primary clip is plain text, and an empty string
	 * otherwise.
	 */
	public String GetTextFromClipboard()
	{
		String result = "";
		if ( clipboard == null ) {
			clipboard = (ClipboardManager)getSystemService(Context.CLIPBOARD_SERVICE);
		}

		if ( clipboard.hasPrimaryClip() // 判断剪切板中是否有数据
			  //判断剪切板中的数据是否为文本数据
			  && clipboard.getPrimaryClipDescription().hasMimeType(ClipDescription.MIMETYPE_TEXT_PLAIN) ) {
			ClipData clip = clipboard.getPrimaryClip();
			ClipData.Item item = clip.getItemAt(0);
			CharSequence text = item.getText();
			result = text.toString();
		}
		
		return result;
	}

	/**
	 * Packs the web view's name, insets and URL into a serializable UniWebViewPerson and remembers
	 * the callback object for the close message. It then starts the web view activity from Unity's
	 * current activity, so it can be called statically.
	 */
	public static void Init(String gameObjectName, int top, int left, int bottom, int right, String url)
	{
		UniWebViewPerson mPerson = new UniWebViewPerson();
		mPerson.setName(gameObjectName);
		mPerson.settop(top);
		mPerson.setleft(left);
		mPerson.setbottom(bottom);
		mPerson.setright(right);
		mPerson.seturl(url);
		CallBackGameObject = gameObjectName;
		
		Intent intent = new Intent(UnityPlayer.currentActivity, UniWebViewAndroidPlugin.class);
		Bundle bundle = new Bundle();
		bundle.putSerializable("Person", mPerson);
		intent.putExtras(bundle);
		UnityPlayer.currentActivity.startActivity(intent);
		mPerson.ToLog();
	}
	
	/**
	 * Logs, then forwards unchanged to UnityPlayer.UnitySendMessage.
	 */
	public static void _UnitySendMessage(String GameObjectName, String methodName, String message)
	{
		Log.e("AndroidPlugin", "GameObject:" + GameObjectName + "arg1:" + methodName + "arg2:" + message);
		UnityPlayer.UnitySendMessage(GameObjectName, methodName, message);
	}

	/**
	 * The callback names go into static fields of CameraAty before it starts, so the camera
	 * activity can report back to Unity.
	 */
	public static void InitUniCamera(String callbackObjName, String callbackOnSuccess, String callbackOnCancel)
	{
		CameraAty.callbackObjName = callbackObjName;
		CameraAty.callbackOnSuccess = callbackOnSuccess;
		CameraAty.callbackOnCancel = callbackOnCancel;
		Intent intent = new Intent(UnityPlayer.currentActivity, CameraAty.class);
		UnityPlayer.currentActivity.startActivity(intent);
	}

	/**
	 * Returns true at most once per 48 hours (2*24*3600*1000 = 172,800,000 ms) and stores the
	 * current time whenever it does. A stored time of 0, meaning never shown, always allows the
	 * window.
	 */
	private boolean CheckCanPopupPermissionWindow()
	{
		SharedPreferences sharedPreferences_main = getSharedPreferences(MAIN_SHARED_PREFERENCE, 0);

		long last_show_time = sharedPreferences_main.getLong(LAST_SHOW_TIME,0L);
		long cur_time = System.currentTimeMillis();

		if(0L < last_show_time && last_show_time + ( 2 * 24 * 3600 *1000L ) > cur_time)
			return false;
		else
		{
			SharedPreferences.Editor editor = sharedPreferences_main.edit();
			editor.putLong(LAST_SHOW_TIME,cur_time);
			editor.apply();
			return true;
		}
	}


	/**
	 * Prefers the app's external files directory when storage is mounted or not removable,
	 * otherwise the internal files directory. It returns an empty string when neither is
	 * available.
	 */
	public String getDiskFilesDir()
	{
		String ret = "";
		Log.e("AndroidPlugin", "getDiskFilesDir: 11");

		if (Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) ||
				!Environment.isExternalStorageRemovable())
		{
			Log.e("AndroidPlugin", "getDiskFilesDir: 12");
			if ( this.getExternalFilesDir(null) == null )
			{
				Log.e("AndroidPlugin", "getDiskFilesDir: this.getExternalFilesDir(null) == null");
				if ( this.getFilesDir() == null )
				{
					Log.e("AndroidPlugin", "getDiskFilesDir: this.getFilesDir() == null");
				}else {
					ret = this.getFilesDir().getPath();
				}
			}else {
				ret = this.getExternalFilesDir(null).getPath();
			}
			Log.e("AndroidPlugin", "getDiskFilesDir: 13");
		}else {
			Log.e("AndroidPlugin", "getDiskFilesDir: 14");
			if ( this.getFilesDir() == null )
			{
				Log.e("AndroidPlugin", "getDiskFilesDir: this.getFilesDir() == null");
			}else {
				ret = this.getFilesDir().getPath();
			}
			Log.e("AndroidPlugin", "getDiskFilesDir: 15");
		}
		Log.e("AndroidPlugin", "getDiskFilesDir:" + ret);
		return ret;
	}

	private final String MAIN_SHARED_PREFERENCE = "MAIN_SP";
	private final String LAST_SHOW_TIME = "LAST_SHOW_TIME";


	/**
	 * Only records that the web view closed. The Unity message is sent later, from
	 * onWindowFocusChanged, when focus comes back.
	 */
	public class WebViewCloseReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {

			XiuWuActivity.onWindowFocusChangedTag = XiuWuActivity.BroadcastTag;
		}
	}

	/**
	 * Derives the cache path by replacing "files" with "cache/UnityShaderCache" throughout the
	 * path. Example: ".../pkg/files" becomes ".../pkg/cache/UnityShaderCache". Any error is
	 * printed and startup continues.
	 */
	void DeleteShaderCacheFiles()
	{
		try {
			String rootPath = getDiskFilesDir();
			Log.e("AndroidPlugin", "rootPath::" + rootPath);
			if ( rootPath != null ) {
				String shaderCachePath = rootPath.replace("files", "cache/UnityShaderCache");
				Log.e("AndroidPlugin", "shaderCachePath::" + shaderCachePath);

				deleteDir(shaderCachePath);
			}
		}catch (Exception e)
		{
			e.printStackTrace();
		}
	}

	public static void deleteDir(String path) {
		File dir = new File(path);
		deleteDirWihtFile(dir);
	}

	/**
	 * Depth first: it deletes the files in each directory, recurses into subdirectories, then
	 * removes the directory itself. It does nothing when the path is missing or is not a
	 * directory.
	 */
	public static void deleteDirWihtFile(File dir) {
		if (dir == null || !dir.exists() || !dir.isDirectory())
			return;
		for (File file : dir.listFiles()) {
			if (file.isFile())
				file.delete(); // 删除所有文件
			else if (file.isDirectory())
				deleteDirWihtFile(file); // 递规的方式删除文件夹
		}
		dir.delete();// 删除目录本身
	}
}
