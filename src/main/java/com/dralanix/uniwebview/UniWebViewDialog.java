/*
 * Wraps a WebView in a Dialog and forwards its page callbacks, key presses and stop to one
 * DialogListener. Each call passes the dialog itself, so a single listener can serve several
 * dialogs. changeSize stores the margins, and updateContentSize turns them into window position
 * and size from the real screen size. setShow toggles visibility and hides the soft keyboard
 * before hiding.
 */
package com.dralanix.uniwebview;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import java.util.ArrayList;

/**
 * Full-screen transparent dialog holding one WebView, inset by the four margins so the game shows
 * around it; page events and keys go to its listener.
 */
public class UniWebViewDialog extends Dialog
{
	public interface DialogListener
	{
		void onReceivedError(UniWebViewDialog dialog, int errorCode, String description, String failingUrl);
		boolean shouldOverrideUrlLoading(UniWebViewDialog dialog, String url);
		void onPageFinished(UniWebViewDialog dialog, String url);
		void onPageStarted(UniWebViewDialog dialog, String url);
		void onDialogShouldCloseByBackButton(UniWebViewDialog dialog);
		void onJavaScriptFinished(UniWebViewDialog dialog, String result);
		void onDialogKeyDown(UniWebViewDialog dialog, int keyCode);
		void onDialogClose(UniWebViewDialog dialog);
	}

	/** Urls starting with "<scheme>://" for one of these are offered to the game. */
	public ArrayList<String> schemes = new ArrayList<String>();

	private final Activity _activity;
	private final DialogListener _listener;
	private final WebView _uniWebView;
	/**
	 * Margins in pixels from each screen edge. They start at 0 and take effect only when
	 * updateContentSize runs.
	 */
	private int _top, _left, _bottom, _right;

	public UniWebViewDialog(Activity activity, DialogListener listener)
	{
		super(activity, android.R.style.Theme_Translucent_NoTitleBar_Fullscreen);
		_activity = activity;
		_listener = listener;
		// Every dialog starts with the "uniwebview" scheme; callers may add more to the public
		// list.
		schemes.add("uniwebview");
		// FLAG_NOT_TOUCH_MODAL lets touches outside this window reach the activity behind it, so
		// the game stays usable around the inset web view.
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL);
		// ADJUST_RESIZE shrinks the window while the soft keyboard is up.
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);

		_uniWebView = new WebView(activity);
		_uniWebView.getSettings().setJavaScriptEnabled(true);
		_uniWebView.setWebViewClient(new WebViewClient()
		{
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url)
			{
				// The listener's answer is returned to the WebView: true means the WebView does
				// not load the url itself.
				return _listener.shouldOverrideUrlLoading(UniWebViewDialog.this, url);
			}

			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon)
			{
				_listener.onPageStarted(UniWebViewDialog.this, url);
			}

			@Override
			public void onPageFinished(WebView view, String url)
			{
				_listener.onPageFinished(UniWebViewDialog.this, url);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl)
			{
				_listener.onReceivedError(UniWebViewDialog.this, errorCode, description, failingUrl);
			}
		});
		setContentView(_uniWebView);
	}

	public void changeSize(int top, int left, int bottom, int right)
	{
		_top = top;
		_left = left;
		_bottom = bottom;
		_right = right;
		updateContentSize();
	}

	public void updateContentSize()
	{
		WindowSize size = WindowSize.getRealSize(_activity);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// TOP|LEFT gravity makes x and y offsets from the top-left corner, so they equal the left
		// and top margins.
		lp.gravity = Gravity.TOP | Gravity.LEFT;
		lp.x = _left;
		lp.y = _top;
		// Example: on a 1080x1920 screen, left 100 and right 100 give width 880; top 200 and
		// bottom 0 give height 1720, with the window placed at (100, 200).
		lp.width = size.getWidth() - _left - _right;
		lp.height = size.getHeight() - _top - _bottom;
		getWindow().setAttributes(lp);
	}

	public void load(String url)
	{
		_uniWebView.loadUrl(url);
	}

	public void setShow(boolean show)
	{
		if(show)
		{
			show();
		}
		else
		{
			// The keyboard is closed first so it does not stay up over the game once the web view
			// is hidden.
			InputMethodManager imm = (InputMethodManager) _activity.getSystemService(Context.INPUT_METHOD_SERVICE);
			imm.hideSoftInputFromWindow(_uniWebView.getWindowToken(), 0);
			hide();
		}
	}

	public void HideSystemUI()
	{
		// Hides the status and navigation bars; with IMMERSIVE_STICKY a swipe shows them only
		// briefly.
		getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_FULLSCREEN
				| View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event)
	{
		// The listener sees every key first, Back included, before the dialog acts on it.
		_listener.onDialogKeyDown(this, keyCode);
		if(keyCode == KeyEvent.KEYCODE_BACK)
		{
			// Back first steps through the page history. Only on the first page is the listener
			// asked to close the dialog. Back is always consumed, so the dialog never dismisses
			// itself on Back.
			if(_uniWebView.canGoBack())
				_uniWebView.goBack();
			else
				_listener.onDialogShouldCloseByBackButton(this);
			return true;
		}
		// Other keys get the default Dialog handling.
		return super.onKeyDown(keyCode, event);
	}

	@Override
	protected void onStop()
	{
		super.onStop();
		// Dialog calls onStop when it is dismissed, so the listener hears of the close after the
		// window is gone; hide() through setShow(false) does not reach here.
		_listener.onDialogClose(this);
	}
}
