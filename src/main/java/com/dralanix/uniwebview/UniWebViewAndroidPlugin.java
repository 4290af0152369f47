/*
 * Runs a full-screen activity that hosts a web view dialog for a Unity game. onCreate reads a
 * serialized UniWebViewPerson from the "Person" extra, hides the system bars and builds a
 * transparent close button. It then publishes itself in mAndroidPlugin, creates the dialog with
 * _UniWebViewInit and loads the URL with _UniWebViewLoad. The static _UniWebView methods look up
 * dialogs by name in UniWebViewManager and work on the UI thread of mAndroidPlugin. The close
 * button, the Home and Back keys, the screen broadcasts and onDestroy all lead to CloseWeb.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.Configuration;
import android.graphics.Color;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.PowerManager;
import android.util.Log;
import android.view.Display;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.webkit.CookieSyncManager;
import android.webkit.ValueCallback;
import android.widget.Button;
import android.widget.LinearLayout;

import com.unity3d.player.UnityPlayer;

public class UniWebViewAndroidPlugin extends Activity
{
	protected final static String LOG_TAG = "UniWebView";
	
	public String 													CallBackGameObject="";
	public static UniWebViewAndroidPlugin 							mAndroidPlugin;
	
	/**
	 * Set by setUploadMessage and delivered once in onActivityResult.
	 */
	protected static ValueCallback<Uri> 							_uploadMessages;
    public static final int 										FILECHOOSER_RESULTCODE = 1;
    
	
    public static  UniWebViewAndroidPlugin getActivity()
    {
    	return mAndroidPlugin;
    }	
    
    public static void setUploadMessage(ValueCallback<Uri> uploadMessages) 
    {
    	_uploadMessages = uploadMessages;
	}
	
	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		ApplicationChromeTools.HiddenNavigationBar(getWindow(), this, true, false);
		
		UniWebViewPerson kPerson  = (UniWebViewPerson) getIntent().getSerializableExtra("Person");
		kPerson.ToLog();
		
		
		CreateView(kPerson);
		// Must be set before _UniWebViewInit and _UniWebViewLoad, because both reach the UI thread
		// through getActivity().
		mAndroidPlugin=this;
		
		
		CookieSyncManager.createInstance(getActivity());
		
		CallBackGameObject=kPerson.getName();
		_UniWebViewInit(kPerson.getName(), kPerson.gettop(), kPerson.getleft(), kPerson.getbottom(), kPerson.getright());
		_UniWebViewLoad(kPerson.getName(),kPerson.geturl());		
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON, WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		
		// Creating HomeListen here gives onResume, which follows onCreate, an object to start.
		initHomeListen();
		startObserver();
	}
	
	
	
	
	/**
	 * Puts the button in the top-right corner: its height is top, its width is right + 350, and
	 * the left margin pushes it to the right edge. Example on a 1920x1080 screen with top 100 and
	 * right 50: width 400, left margin 1520, bottom margin 980.
	 */
	void CreateView(UniWebViewPerson kPerson)
	{	
		LinearLayout p_LinearLayout=new LinearLayout(this);
		p_LinearLayout.setOrientation(LinearLayout.VERTICAL);		
		Button p_Button=new Button(this);		
		setContentView(p_LinearLayout);		
		p_Button.setBackgroundColor(Color.TRANSPARENT);		
		p_LinearLayout.addView(p_Button);		
		setContentView(p_LinearLayout);
		// These params exist only because addView has already attached the button. They are
		// LinearLayout params, which extend MarginLayoutParams, and the cast below relies on that.
		ViewGroup.LayoutParams	kParams=p_Button.getLayoutParams();
		kParams.height=kPerson.gettop();
		kParams.width=kPerson.getright()+350;
		p_Button.setLayoutParams(kParams);
		
		
		
		Display display = getWindowManager().getDefaultDisplay();
		int width = display.getWidth();
		int height = display.getHeight();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1)
		{
			WindowSize realSize = WindowSize.getRealSize(this);
			width = realSize.getWidth();
			height = realSize.getHeight();
		}
		ViewGroup.MarginLayoutParams marLP = (ViewGroup.MarginLayoutParams)p_Button.getLayoutParams();
		marLP.setMargins(width-kParams.width, 0, 0, height-kPerson.gettop());
		p_Button.setLayoutParams(marLP);
		
		p_Button.setOnClickListener(new View.OnClickListener() 
		{			
			@Override
			public void onClick(View v) 
			{
				CloseWeb();
				
			}
		});
	}
	private HomeListen mHomeListen = null;
	private void initHomeListen()
	{
		mHomeListen = new HomeListen(this);
		mHomeListen.setOnHomeBtnPressListener(new HomeListen.OnHomeBtnPressLitener() {
			
			@Override
			public void onHomeBtnPress() 
			{
				Log.e("AndroidPlugin", "onHomeBtnPress" + "   CloseWeb" );
				CloseWeb();
			}
			
			@Override
			public void onHomeBtnLongPress() 
			{
				Log.e("AndroidPlugin", "onHomeBtnLongPress" + "   CloseWeb" );
			}
		});
	}	
	
	/**
	 * Home and Back both close through CloseWeb; other keys go to the default Activity handling.
	 */
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		boolean unhandled = true;
        if(keyCode == KeyEvent.KEYCODE_HOME)
        {
        	Log.e("AndroidPlugin", "onKeyDown" + "   KEYCODE_HOME" );
        	CloseWeb();
            unhandled = false;
        }
        else if(keyCode == KeyEvent.KEYCODE_BACK)
        {
        	Log.e("AndroidPlugin", "onKeyDown" + "   KEYCODE_BACK" );
        	CloseWeb();
            unhandled = false;
        }
        if(unhandled){
            return super.onKeyDown(keyCode, event);
        }
        else{
        	return unhandled;
        }
	}
	
	/**
	 * Sends the com.uniwebview.close broadcast, then ends the process with System.exit(0), so code
	 * after a call to this method does not run.
	 */
	public void CloseWeb()
	{
		Log.e("AndroidPlugin", "CloseWeb" + "   " );
		sendBroadcast(new Intent("com.uniwebview.close"));
		System.exit(0);
		
	}
	

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		Log.e("AndroidPlugin", "onDestroy" + "   CloseWeb" );
		shutdownObserver();
		CloseWeb();
	}

	@Override
	protected void onPause()
	{
		super.onPause();
		// Home-key listening and cookie syncing stop while paused and restart in onResume.
		mHomeListen.stop();

		CookieSyncManager mgr = CookieSyncManager.getInstance();
		if(mgr != null)
			mgr.stopSync();
		
	}

	@Override
	protected void onResume()
	{
		super.onResume();
		
		mHomeListen.start();
		new Handler().postDelayed(new Runnable(){
		    public void run() {
		    }
		}, 200);
		CookieSyncManager mgr = CookieSyncManager.getInstance();
		if(mgr != null)
			mgr.startSync();
	}
	
	public void onConfigurationChanged(Configuration newConfig)
	{
		super.onConfigurationChanged(newConfig);
		Log.d(LOG_TAG, "Rotation: " + newConfig.orientation);
		
		// After a rotation, each open dialog recomputes its size and hides the system UI again.
		for(UniWebViewDialog dialog : UniWebViewManager.Instance().allDialogs())
		{
			dialog.updateContentSize();
			dialog.HideSystemUI();
		}
	}
	
	@Override  
	protected void onActivityResult(int requestCode, int resultCode, Intent intent) 
	{  
		super.onActivityResult(requestCode, resultCode, intent);  
		// The result is null when the chooser was cancelled or returned no intent. The callback is
		// then cleared, so it gets exactly one value and a later result with no callback is
		// ignored.
		if (requestCode == FILECHOOSER_RESULTCODE)  
		{  
			if (null == _uploadMessages)
				return;  
			Uri result = intent == null || resultCode != RESULT_OK ? null  
					: intent.getData();   
			_uploadMessages.onReceiveValue(result);  
			_uploadMessages = null;
			
		}  
	}  
	
	public static void _UniWebViewInit(final String name, final int top, final int left, final int bottom, final int right) 
	{
		runSafelyOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(LOG_TAG, "_UniWebViewInit");
				UniWebViewDialog.DialogListener listener = new UniWebViewDialog.DialogListener()
				{
	
					@Override
					public void onReceivedError(UniWebViewDialog dialog, int errorCode, String description, String failingUrl)
					{
						Log.d(LOG_TAG, "page load error: " + failingUrl + " Error: " + description);
					}
	
					@Override
					public boolean shouldOverrideUrlLoading(UniWebViewDialog dialog, String url)
					{
						// mailto links open a compose intent and tel links open the dialer; both are
						// consumed, so the web view does not try to load them.
						if(url.startsWith("mailto:"))
						{
							Intent i = new Intent(Intent.ACTION_SENDTO, Uri.parse(url));
							UniWebViewAndroidPlugin.getActivity().startActivity(i);
							return true;
						}
						else if(url.startsWith("tel:")){
							Intent i = new Intent(Intent.ACTION_DIAL, Uri.parse(url));
							UniWebViewAndroidPlugin.getActivity().startActivity(i);
							return true;
						}
						boolean canBackToUnity = false;
						for(String scheme: dialog.schemes)
						{
							if(url.startsWith(scheme + "://"))
							{
								UnityPlayer.UnitySendMessage(name, "ReceivedMessage", url);
								canBackToUnity = true;
								break;
							}
						}
						return canBackToUnity;
					}
	
					@Override
					public void onPageFinished(UniWebViewDialog dialog, String url)
					{
						Log.d(LOG_TAG, "page load finished: " + url);
						_UniWebViewShow(name);
					}
	
					@Override
					public void onPageStarted(UniWebViewDialog dialog, String url)
					{
						Log.d(LOG_TAG, "page load started: " + url);
					}
	
					@Override
					public void onDialogShouldCloseByBackButton(UniWebViewDialog dialog)
					{
						Log.d(LOG_TAG, "dialog should be closed");
						// Back hides the dialog without removing it; only onDialogClose removes it
						// from the manager.
						_UniWebViewDismiss(name);
					}
	
					@Override
					public void onJavaScriptFinished(UniWebViewDialog dialog, String result)
					{
					}
	
					@Override
					public void onDialogKeyDown(UniWebViewDialog dialog, int keyCode)
					{
					}
	
					@Override
					public void onDialogClose(UniWebViewDialog dialog)
					{
						UniWebViewManager.Instance().removeUniWebView(name);
					}
				};
				UniWebViewDialog dialog = new UniWebViewDialog(UniWebViewAndroidPlugin.getActivity(), listener);
				// Both windows get translucent navigation before the dialog is shown, then get the
				// settings again without it after _UniWebViewShow. Each call replaces all window
				// flags, so the second pair decides the final flags.
				ApplicationChromeTools.HiddenNavigationBar(dialog.getWindow(), UniWebViewAndroidPlugin.getActivity(), true, true);
				ApplicationChromeTools.HiddenNavigationBar(UniWebViewAndroidPlugin.getActivity().getWindow(), UniWebViewAndroidPlugin.getActivity(), true, false);
				dialog.changeSize(top, left, bottom, right);
				dialog.setCancelable(false);
				
				// Must come before _UniWebViewShow, which finds the dialog by this name.
				UniWebViewManager.Instance().setUniWebView(name, dialog);
				_UniWebViewShow(name);
				ApplicationChromeTools.HiddenNavigationBar(dialog.getWindow(), UniWebViewAndroidPlugin.getActivity(), false, true);
				ApplicationChromeTools.HiddenNavigationBar(UniWebViewAndroidPlugin.getActivity().getWindow(), UniWebViewAndroidPlugin.getActivity(), false, false);
				
			}
		});
	}

	public static void _UniWebViewLoad(final String name, final String url)
	{
		runSafelyOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(LOG_TAG, "_UniWebViewLoad");
				// A name not in UniWebViewManager is ignored; Show and Dismiss follow the same
				// rule.
				UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog(name);
				if(dialog != null)
				{
					dialog.load(url);
				}
			}
		});
	}

	public static void _UniWebViewShow(final String name) 
	{
		runSafelyOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(LOG_TAG, "_UniWebViewShow");
				UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog(name);
				if(dialog != null)
				{
					dialog.setShow(true);
				}
			}
		});
	}

	public static void _UniWebViewDismiss(final String name)
	{
		runSafelyOnUiThread(new Runnable()
		{
			@Override
			public void run()
			{
				Log.d(LOG_TAG, "_UniWebViewHide");
				UniWebViewDialog dialog = UniWebViewManager.Instance().getUniWebViewDialog(name);
				if(dialog != null)
				{
					dialog.setShow(false);
				}
			}
		});
	}
	
	/**
	 * Needs mAndroidPlugin to be set. Exceptions thrown by r are logged and swallowed, not passed
	 * to the caller.
	 */
	protected static void runSafelyOnUiThread(final Runnable r)
	{
		getActivity().runOnUiThread(new Runnable()
		{
			public void run()
			{
				try
				{
					r.run();
				}
				catch (Exception e)
				{
					Log.d(LOG_TAG, "UniWebView should run on UI thread: " + e.getMessage());
				}
			}
		});
	}
	/**
	 * Field initialisers run at construction, so the receiver exists before onCreate registers it.
	 */
	private Context							mContext			=	this;
	private ScreenBroadcastReceiver         mScreenReceiver     =   new ScreenBroadcastReceiver();
	
	
	/**
	 * All three actions call CloseWeb, so turning the screen on or off, or unlocking it, ends the
	 * process.
	 */
	private class ScreenBroadcastReceiver extends BroadcastReceiver
	{
		private String action = null;

		@Override
		public void onReceive(Context context, Intent intent)
		{
			action = intent.getAction();
			if (Intent.ACTION_SCREEN_ON.equals(action))
			{ // 开屏

				System.out.println("open Screen");
				Log.e("AndroidPlugin", "open Screen");
				CloseWeb();
			}
			else if (Intent.ACTION_SCREEN_OFF.equals(action))
			{ // 锁屏

				System.out.println("Lock Screen");
				Log.e("AndroidPlugin", "Lock Screen");
				CloseWeb();
			}
			else if (Intent.ACTION_USER_PRESENT.equals(action))
			{ // 解锁

				System.out.println("UnLock Screen");
				Log.e("AndroidPlugin", "UnLock Screen");
				CloseWeb();
			}
		}
	}
	
	/**开始监听状态**/
	public void startObserver()
	{	
		//注册监听
		registerListener();
		//获得当前状态
		getScreenState();
	}
	/**关闭监听*/
	public void shutdownObserver()
	{
		unregisterListener();
	}
	
	//获得当前状态
	private void getScreenState()
	{
		if( null == mContext )
			return;
		PowerManager manager = (PowerManager) mContext.getSystemService(Context.POWER_SERVICE);
		if (manager.isScreenOn())
		{// 开屏
		}
		else
		{// 锁屏
		}
	}
	
	//注册监听
	private void registerListener()
	{
		// Called from startObserver in onCreate and undone by shutdownObserver in onDestroy.
		// Screen on and off broadcasts reach only receivers registered in code, like this one.
		if( null != mContext )
		{		
			IntentFilter filter = new IntentFilter();
			filter.addAction(Intent.ACTION_SCREEN_ON);
			filter.addAction(Intent.ACTION_SCREEN_OFF);
			filter.addAction(Intent.ACTION_USER_PRESENT);
			mContext.registerReceiver(mScreenReceiver, filter);
		}
	}
	
	
	//反注册监听
	private void unregisterListener()
	{
		if(null != mContext)
			mContext.unregisterReceiver(mScreenReceiver);
	}
}
