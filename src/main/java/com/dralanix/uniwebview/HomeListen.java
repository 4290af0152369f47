/*
 * Call start to register and stop to unregister. The mRegistered flag makes both calls idempotent,
 * so repeating start does not register twice and repeating stop does not unregister a receiver
 * that is not registered.
 */
package com.dralanix.uniwebview;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;

/**
 * Tells of Home and Recents presses, read from the "reason" of the system's close-system-dialogs
 * broadcast while started.
 */
public class HomeListen
{
	public interface OnHomeBtnPressLitener
	{
		void onHomeBtnPress();
		void onHomeBtnLongPress();
	}

	private final Context mContext;
	private OnHomeBtnPressLitener mListener;
	private boolean mRegistered;

	private final BroadcastReceiver mReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			String reason = intent.getStringExtra("reason");
			// The listener may be set or cleared at any time; while none is set, broadcasts are
			// ignored.
			if(mListener == null)
				return;
			// Any other reason, or a missing extra, calls nothing.
			if("homekey".equals(reason))
				mListener.onHomeBtnPress();
			else if("recentapps".equals(reason))
				mListener.onHomeBtnLongPress();
		}
	};

	public HomeListen(Context context)
	{
		mContext = context;
	}

	public void setOnHomeBtnPressListener(OnHomeBtnPressLitener listener)
	{
		mListener = listener;
	}

	public void start()
	{
		if(!mRegistered)
		{
			mContext.registerReceiver(mReceiver, new IntentFilter(Intent.ACTION_CLOSE_SYSTEM_DIALOGS));
			mRegistered = true;
		}
	}

	public void stop()
	{
		if(mRegistered)
		{
			// Context.unregisterReceiver throws IllegalArgumentException for a receiver that is
			// not registered, which the flag check avoids.
			mContext.unregisterReceiver(mReceiver);
			mRegistered = false;
		}
	}
}
