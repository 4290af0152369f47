/*
 * startFocus places the mark through its frame layout margins, plays the show animation and
 * schedules a hide 3500 ms later; onFocusSuccess or onFocusFailed then swap the image and move the
 * hide to 1000 ms after their call. hideAfter keeps a single pending hide, so whichever of these
 * methods ran last decides when the mark disappears.
 */
package com.PritaRio.UniCamera;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.FrameLayout;
import android.widget.ImageView;

import renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame.R;

/**
 * Focus mark shown where the preview was touched: the focusing image, then the success or
 * failure image, then hidden. The images come from the focus_* attributes.
 */
public class FocusImageView extends ImageView {

	private final int mFocusImg;
	private final int mFocusSucceedImg;
	private final int mFocusFailedImg;
	private final Animation mAnimation;
	/**
	 * One shared Runnable instance is what lets removeCallbacks find and cancel the hide that is
	 * already pending.
	 */
	private final Runnable mHide = new Runnable() {
		@Override
		public void run() {
			setVisibility(GONE);
		}
	};

	public FocusImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.FocusImageView);
		// An attribute left out of the layout yields resource id 0.
		mFocusImg = a.getResourceId(R.styleable.FocusImageView_focus_focusing_id, 0);
		mFocusSucceedImg = a.getResourceId(R.styleable.FocusImageView_focus_success_id, 0);
		mFocusFailedImg = a.getResourceId(R.styleable.FocusImageView_focus_fail_id, 0);
		a.recycle();
		mAnimation = AnimationUtils.loadAnimation(context, R.anim.focusview_show);
		// Stays hidden until the first startFocus.
		setVisibility(GONE);
	}

	/** Centres the focusing image on the point (in the parent's coordinates). */
	public void startFocus(Point point) {
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) getLayoutParams();
		// params.width must be a fixed pixel size for this to centre the mark; for example, width
		// 120 and a touch at x 300 give a left margin of 240.
		params.leftMargin = point.x - params.width / 2;
		params.topMargin = point.y - params.height / 2;
		setLayoutParams(params);
		setImageResource(mFocusImg);
		setVisibility(VISIBLE);
		startAnimation(mAnimation);
		hideAfter(3500);
	}

	public void onFocusSuccess() {
		setImageResource(mFocusSucceedImg);
		hideAfter(1000);
	}

	public void onFocusFailed() {
		setImageResource(mFocusFailedImg);
		hideAfter(1000);
	}

	private void hideAfter(long delayMillis) {
		// Cancelling first keeps an older timer from hiding a newer focus mark early.
		removeCallbacks(mHide);
		postDelayed(mHide, delayMillis);
	}
}
