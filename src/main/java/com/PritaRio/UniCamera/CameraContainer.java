package com.PritaRio.UniCamera;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Point;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.widget.FrameLayout;
import android.widget.SeekBar;

import com.PritaRio.UniCamera.CameraView.FlashMode;

import renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame.R;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * The camera area of CameraAty: the preview, the focus mark and the zoom bar. A tap focuses, a
 * pinch or the bar zooms; the last picture is kept until savePicture or ReStart.
 */
public class CameraContainer extends FrameLayout implements CameraOperation {

	public interface TakePictureListener {
		/** Called once the picture is taken; the preview then stands still until ReStart. */
		void onTakePictureEnd(Bitmap bm);
	}

	private final CameraView mCameraView;
	private final FocusImageView mFocusImageView;
	private final SeekBar mZoomSeekBar;
	private final ScaleGestureDetector mScaleDetector;
	/**
	 * Set by a pinch during the current touch; it keeps the finger lift from also focusing.
	 */
	private boolean mZooming;
	/**
	 * With the empty default, savePicture writes straight into the files folder.
	 */
	private String mRootPath = "";
	/**
	 * JPEG bytes of the last picture; null at first and after ReStart.
	 */
	private byte[] mPictureData;

	private final Camera.PictureCallback mKeepPicture = new Camera.PictureCallback() {
		@Override
		public void onPictureTaken(byte[] data, Camera camera) {
			// Only the bytes are kept; nothing is written until savePicture.
			mPictureData = data;
		}
	};

	public CameraContainer(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflate(context, R.layout.cameracontainer, this);
		mCameraView = (CameraView) findViewById(R.id.cameraView);
		mFocusImageView = (FocusImageView) findViewById(R.id.focusImageView);
		mZoomSeekBar = (SeekBar) findViewById(R.id.zoomSeekBar);
		mZoomSeekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
			@Override
			public void onProgressChanged(SeekBar seekBar, int progress, boolean fromUser) {
				setZoom(progress);
			}

			@Override
			public void onStartTrackingTouch(SeekBar seekBar) {
			}

			@Override
			public void onStopTrackingTouch(SeekBar seekBar) {
			}
		});
		mScaleDetector = new ScaleGestureDetector(context, new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				int max = getMaxZoom();
				// A camera without zoom reports 0: the gesture goes unhandled and the bar stays
				// hidden.
				if (max == 0) {
					return false;
				}
				mZooming = true;
				mZoomSeekBar.setMax(max);
				mZoomSeekBar.setVisibility(VISIBLE);
				// One zoom step per scale event; the bar clamps it and sets the zoom.
				mZoomSeekBar.setProgress(getZoom() + (detector.getScaleFactor() > 1 ? 1 : -1));
				return true;
			}
		});
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		// The detector sees every event first, so it can set mZooming before the ACTION_UP check
		// below.
		mScaleDetector.onTouchEvent(event);
		if (event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// Each new touch starts out as a possible tap.
			mZooming = false;
		} else if (event.getActionMasked() == MotionEvent.ACTION_UP && !mZooming) {
			Point point = new Point((int) event.getX(), (int) event.getY());
			boolean focusing = mCameraView.onFocus(point, new Camera.AutoFocusCallback() {
				@Override
				public void onAutoFocus(boolean success, Camera camera) {
					if (success) {
						mFocusImageView.onFocusSuccess();
					} else {
						mFocusImageView.onFocusFailed();
					}
				}
			});
			// The mark appears only when focusing started, which happens only while the preview
			// runs.
			if (focusing) {
				mFocusImageView.startFocus(point);
			}
		}
		// Always true, so this view keeps receiving the gesture after ACTION_DOWN.
		return true;
	}

	/** Takes a picture and keeps it for savePicture. */
	public void takePicture(TakePictureListener listener) {
		takePicture(mKeepPicture, listener);
	}

	@Override
	public void takePicture(Camera.PictureCallback jpegHandler, TakePictureListener listener) {
		mCameraView.takePicture(jpegHandler, listener);
	}

	/** Drops the kept picture and starts the preview again. */
	public void ReStart() {
		mPictureData = null;
		mCameraView.startPreview();
	}

	/** Folder, under the app's files folder, that savePicture writes to. */
	public void setRootPath(String rootPath) {
		mRootPath = rootPath;
	}

	/** Writes the kept JPEG to a new file and sets CameraAty.imagePath to it ("" when writing fails). */
	public void savePicture() {
		// Cleared first, so a failed write leaves the path empty instead of pointing at an earlier
		// file.
		CameraAty.imagePath = "";
		File folder = new File(getContext().getFilesDir(), mRootPath);
		folder.mkdirs();
		File file = new File(folder, System.currentTimeMillis() + ".jpg");
		try (FileOutputStream out = new FileOutputStream(file)) {
			out.write(mPictureData);
			CameraAty.imagePath = file.getAbsolutePath();
		} catch (IOException e) {
			Log.e(CameraAty.TAG, "savePicture", e);
		}
	}

	@Override
	public boolean switchCamera() {
		return mCameraView.switchCamera();
	}

	@Override
	public void setFlashMode(FlashMode flashMode) {
		mCameraView.setFlashMode(flashMode);
	}

	@Override
	public FlashMode getFlashMode() {
		return mCameraView.getFlashMode();
	}

	@Override
	public int getMaxZoom() {
		return mCameraView.getMaxZoom();
	}

	@Override
	public void setZoom(int value) {
		mCameraView.setZoom(value);
	}

	@Override
	public int getZoom() {
		return mCameraView.getZoom();
	}
}
