/*
 * Runs a full-screen camera screen for a Unity host: it looks up its layout and views by name at
 * runtime and lets the user take a picture through a CameraContainer, then keep it or retake it.
 * After a shot, onTakePictureEnd swaps the shutter, switch and flash controls for the cancel and
 * ok buttons, and cancel swaps them back after restarting the container. The one flash icon shown
 * always matches the container's mode, which cycles ON, OFF, AUTO, TORCH. On destroy it reports
 * success with imagePath, or cancellation, to a Unity object named by the static callback fields.
 */
package com.PritaRio.UniCamera;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ImageButton;
import android.widget.ImageView;

import com.PritaRio.UniCamera.CameraContainer.TakePictureListener;
import com.PritaRio.UniCamera.CameraView.FlashMode;
import com.unity3d.player.UnityPlayer;

public class CameraAty extends Activity implements TakePictureListener {

	public static final String TAG = "CameraAty";

	private ImageButton mCameraShutterButton;
	private ImageButton mCancelButton;
	private ImageButton mOkButton;
	private CameraContainer mContainer;
	private String mSaveRoot;
	/**
	 * Set only by the ok button; onDestroy uses it to choose the success or the cancel callback.
	 */
	private boolean isSucc = false;
	private boolean isRecording = false;
	/**
	 * Last result of switchCamera; while true, the flash control is hidden and cannot be clicked.
	 */
	private boolean isFront = false;

	private View mHeaderBar;
	private ImageView mSwitchCameraView;
	private ImageView mFlashView_on;
	private ImageView mFlashView_off;
	private ImageView mFlashView_auto;
	private ImageView mFlashView_torch;

	/**
	 * Read in onDestroy to address the Unity callback; apart from packageName, this class assigns
	 * none of these.
	 */
	public static String callbackObjName = "";
	public static String callbackOnSuccess = "";
	public static String callbackOnCancel = "";
	public static String packageName = "";
	public static String imagePath = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
				WindowManager.LayoutParams.FLAG_FULLSCREEN);

		// Every layout and view id below is resolved by name inside this package, and
		// getIdentifier returns 0 for a name it cannot find.
		packageName = this.getPackageName();
		setContentView(getResources().getIdentifier("camera", "layout", packageName));

		mHeaderBar = findViewById(getResources().getIdentifier("camera_header_bar", "id", packageName));
		mContainer = (CameraContainer) findViewById(getResources().getIdentifier("container", "id", packageName));
		mCameraShutterButton = (ImageButton) findViewById(getResources().getIdentifier("btn_shutter_camera", "id", packageName));
		mCancelButton = (ImageButton) findViewById(getResources().getIdentifier("btn_cancel", "id", packageName));
		mOkButton = (ImageButton) findViewById(getResources().getIdentifier("btn_ok", "id", packageName));
		mSwitchCameraView = (ImageView) findViewById(getResources().getIdentifier("btn_switch_camera", "id", packageName));
		mFlashView_on = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_on", "id", packageName));
		mFlashView_off = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_off", "id", packageName));
		mFlashView_auto = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_auto", "id", packageName));
		mFlashView_torch = (ImageView) findViewById(getResources().getIdentifier("btn_flash_mode_torch", "id", packageName));

		mCameraShutterButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Blocks a second capture while one is running; BtnsEnable(true) makes the shutter
				// clickable again after cancel.
				mCameraShutterButton.setClickable(false);
				OnTakePicture();
			}
		});
		mCancelButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mCancelButton.setClickable(false);
				// Restarts the container so a new picture can be taken, then restores the capture
				// controls.
				mContainer.ReStart();
				BtnsEnable(true);
			}
		});
		mOkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mOkButton.setClickable(false);
				// Saves the picture and marks success before finishing, so onDestroy sends the
				// success callback with whatever imagePath holds.
				mContainer.savePicture();

				isSucc = true;
				OnFinish();
			}
		});

		mFlashView_on.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFlashMode();
			}
		});
		mFlashView_off.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFlashMode();
			}
		});
		mFlashView_auto.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFlashMode();
			}
		});
		mFlashView_torch.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				OnFlashMode();
			}
		});
		mSwitchCameraView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The flash icon becomes INVISIBLE rather than GONE on the front camera, so it
				// keeps its place in the layout.
				isFront = mContainer.switchCamera();
				getFlashView().setVisibility(isFront ? View.INVISIBLE : View.VISIBLE);
				getFlashView().setClickable(!isFront);
			}
		});

		// Cancel and ok stay hidden until a picture has been taken.
		mCancelButton.setVisibility(View.GONE);
		mOkButton.setVisibility(View.GONE);

		mSaveRoot = "test";
		mContainer.setRootPath(mSaveRoot);
		// Shows only the icon for the container's starting flash mode.
		UpdateFlashView();
	}

	/**
	 * Moves to the next mode in the cycle; from AUTO, for example, it sets TORCH and
	 * UpdateFlashView then leaves only the torch icon visible. Any other mode is left unchanged,
	 * but the icons are still refreshed.
	 */
	public void OnFlashMode() {
		if (mContainer.getFlashMode() == FlashMode.ON) {
			mContainer.setFlashMode(FlashMode.OFF);
		} else if (mContainer.getFlashMode() == FlashMode.OFF) {
			mContainer.setFlashMode(FlashMode.AUTO);
		} else if (mContainer.getFlashMode() == FlashMode.AUTO) {
			mContainer.setFlashMode(FlashMode.TORCH);
		} else if (mContainer.getFlashMode() == FlashMode.TORCH) {
			mContainer.setFlashMode(FlashMode.ON);
		}
		UpdateFlashView();
	}

	public void OnTakePicture() {
		mContainer.takePicture(this);
	}

	public void OnFinish() {
		this.finish();
	}

	/**
	 * Called by the container once the capture finishes, and switches the screen to review mode.
	 */
	@Override
	public void onTakePictureEnd(Bitmap bm) {
		BtnsEnable(false);
	}

	/**
	 * When true, shows the capture controls; when false, shows the review buttons. In capture mode
	 * the flash icon is visible only on the back camera.
	 */
	public void BtnsEnable(boolean showCapture) {
		mCancelButton.setVisibility(showCapture ? View.GONE : View.VISIBLE);
		mOkButton.setVisibility(showCapture ? View.GONE : View.VISIBLE);
		mCameraShutterButton.setVisibility(showCapture ? View.VISIBLE : View.GONE);
		getFlashView().setVisibility(showCapture ? (isFront ? View.INVISIBLE : View.VISIBLE) : View.GONE);
		mSwitchCameraView.setVisibility(showCapture ? View.VISIBLE : View.GONE);

		mCancelButton.setClickable(!showCapture);
		mOkButton.setClickable(!showCapture);
		mCameraShutterButton.setClickable(showCapture);
	}

	/**
	 * Maps the current flash mode to its icon view, and returns null for any mode other than the
	 * four handled.
	 */
	public ImageView getFlashView() {
		if (mContainer.getFlashMode() == FlashMode.ON) {
			return mFlashView_on;
		} else if (mContainer.getFlashMode() == FlashMode.OFF) {
			return mFlashView_off;
		} else if (mContainer.getFlashMode() == FlashMode.AUTO) {
			return mFlashView_auto;
		} else if (mContainer.getFlashMode() == FlashMode.TORCH) {
			return mFlashView_torch;
		}
		return null;
	}

	/**
	 * Hides all four icons first, so that exactly one is visible for a known mode.
	 */
	public void UpdateFlashView() {
		mFlashView_on.setVisibility(View.GONE);
		mFlashView_off.setVisibility(View.GONE);
		mFlashView_auto.setVisibility(View.GONE);
		mFlashView_torch.setVisibility(View.GONE);
		if (mContainer.getFlashMode() == FlashMode.ON) {
			mFlashView_on.setVisibility(View.VISIBLE);
		} else if (mContainer.getFlashMode() == FlashMode.OFF) {
			mFlashView_off.setVisibility(View.VISIBLE);
		} else if (mContainer.getFlashMode() == FlashMode.AUTO) {
			mFlashView_auto.setVisibility(View.VISIBLE);
		} else if (mContainer.getFlashMode() == FlashMode.TORCH) {
			mFlashView_torch.setVisibility(View.VISIBLE);
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
	}

	/**
	 * Any destroy that did not follow ok sends the cancel method with an empty message.
	 */
	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (isSucc) {
			UnitySendMessage(callbackObjName, callbackOnSuccess, imagePath);
		} else {
			UnitySendMessage(callbackObjName, callbackOnCancel, "");
		}
	}

	/**
	 * Logs the call, then has Unity invoke methodName on the GameObject with message as its string
	 * argument.
	 */
	public static void UnitySendMessage(String gameObject, String methodName, String message) {
		Log.e("AndroidPlugin", "GameObject:" + gameObject + "arg1:" + methodName
				+ "arg2:" + message);
		UnityPlayer.UnitySendMessage(gameObject, methodName, message);
	}
}
