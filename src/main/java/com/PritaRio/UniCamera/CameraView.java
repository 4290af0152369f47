package com.PritaRio.UniCamera;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.graphics.Point;
import android.graphics.Rect;
import android.hardware.Camera;
import android.util.AttributeSet;
import android.util.Log;
import android.view.SurfaceHolder;
import android.view.SurfaceView;

import com.PritaRio.UniCamera.CameraContainer.TakePictureListener;

import java.io.IOException;
import java.util.Collections;
import java.util.List;

/**
 * Preview surface that runs android.hardware.Camera: the camera is opened when the surface is
 * created and released when it is destroyed. The screen is held in portrait.
 */
public class CameraView extends SurfaceView implements SurfaceHolder.Callback, CameraOperation {

	/**
	 * The order must match FLASH_MODES, which is indexed by ordinal.
	 */
	public enum FlashMode {
		ON, OFF, AUTO, TORCH
	}

	/** Camera.Parameters flash modes, in the order of FlashMode. */
	private static final String[] FLASH_MODES = { Camera.Parameters.FLASH_MODE_ON, Camera.Parameters.FLASH_MODE_OFF,
			Camera.Parameters.FLASH_MODE_AUTO, Camera.Parameters.FLASH_MODE_TORCH };

	private Camera mCamera;
	private boolean mIsFrontCamera;
	private int mDisplayOrientation;
	/** The driver focuses only while the preview runs; it stops when a picture is taken. */
	private boolean mPreviewing;
	private FlashMode mFlashMode = FlashMode.AUTO;

	public CameraView(Context context, AttributeSet attrs) {
		super(context, attrs);
		getHolder().addCallback(this);
	}

	@Override
	public void surfaceCreated(SurfaceHolder holder) {
		openCamera();
	}

	@Override
	public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
	}

	@Override
	public void surfaceDestroyed(SurfaceHolder holder) {
		// Cleared first, so onFocus stops using a camera that is about to be released.
		mPreviewing = false;
		mCamera.stopPreview();
		mCamera.release();
		mCamera = null;
	}

	/** Index of the first camera facing front (or back), -1 if there is none; info then holds its facts. */
	private static int findCamera(boolean front, Camera.CameraInfo info) {
		int facing = front ? Camera.CameraInfo.CAMERA_FACING_FRONT : Camera.CameraInfo.CAMERA_FACING_BACK;
		// The first match wins, so with several cameras facing one way the lowest index is used.
		for (int i = 0; i < Camera.getNumberOfCameras(); i++) {
			Camera.getCameraInfo(i, info);
			if (info.facing == facing) {
				return i;
			}
		}
		return -1;
	}

	private void openCamera() {
		Camera.CameraInfo info = new Camera.CameraInfo();
		mCamera = Camera.open(findCamera(mIsFrontCamera, info));
		// Portrait: the front camera's preview is mirrored, so its rotation runs the other way.
		mDisplayOrientation = mIsFrontCamera ? (360 - info.orientation) % 360 : info.orientation;
		// Example: a front sensor at 270 gives 90; one at 0 gives 0, because the % 360 keeps 360
		// out.
		mCamera.setDisplayOrientation(mDisplayOrientation);
		Camera.Parameters parameters = mCamera.getParameters();
		// The saved JPEG is turned by the sensor's angle, which suits the portrait screen.
		parameters.setRotation(info.orientation);
		mCamera.setParameters(parameters);
		// Reapplies the kept mode, for example after a camera switch; a mode the camera lacks is
		// skipped.
		setFlashMode(mFlashMode);
		try {
			mCamera.setPreviewDisplay(getHolder());
		} catch (IOException e) {
			Log.e(CameraAty.TAG, "setPreviewDisplay", e);
		}
		startPreview();
	}

	/** Starts the preview again, e.g. after a picture was taken. */
	public void startPreview() {
		mCamera.startPreview();
		mPreviewing = true;
	}

	@Override
	public boolean switchCamera() {
		// Only when a camera faces the other way is the current one released and the other opened;
		// otherwise nothing changes.
		if (findCamera(!mIsFrontCamera, new Camera.CameraInfo()) >= 0) {
			surfaceDestroyed(getHolder());
			mIsFrontCamera = !mIsFrontCamera;
			openCamera();
		}
		// Returns the facing now in use: true for front.
		return mIsFrontCamera;
	}

	@Override
	public void takePicture(final Camera.PictureCallback jpegHandler, final TakePictureListener listener) {
		// Focus taps are refused from here until startPreview.
		mPreviewing = false;
		mCamera.takePicture(null, null, new Camera.PictureCallback() {
			@Override
			public void onPictureTaken(byte[] data, Camera camera) {
				// The handler runs before the bitmap is decoded for the listener; both get the
				// same bytes.
				jpegHandler.onPictureTaken(data, camera);
				listener.onTakePictureEnd(BitmapFactory.decodeByteArray(data, 0, data.length));
			}
		});
	}

	/** Kept even when the camera has no such mode (a front camera mostly has no flash). */
	@Override
	public void setFlashMode(FlashMode flashMode) {
		mFlashMode = flashMode;
		if (mCamera == null) {
			return;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		List<String> modes = parameters.getSupportedFlashModes();
		// ordinal indexes FLASH_MODES. A null list means the camera offers no flash modes.
		if (modes != null && modes.contains(FLASH_MODES[flashMode.ordinal()])) {
			parameters.setFlashMode(FLASH_MODES[flashMode.ordinal()]);
			mCamera.setParameters(parameters);
		}
	}

	@Override
	public FlashMode getFlashMode() {
		return mFlashMode;
	}

	@Override
	public int getMaxZoom() {
		Camera.Parameters parameters = mCamera.getParameters();
		// Returns 0 when zoom is unsupported; CameraContainer takes 0 as no zoom.
		return parameters.isZoomSupported() ? parameters.getMaxZoom() : 0;
	}

	@Override
	public void setZoom(int value) {
		Camera.Parameters parameters = mCamera.getParameters();
		parameters.setZoom(value);
		mCamera.setParameters(parameters);
	}

	@Override
	public int getZoom() {
		return mCamera.getParameters().getZoom();
	}

	/**
	 * Focuses on the area around a point of this view; the callback hears the outcome. Returns
	 * false, doing nothing, while there is no preview.
	 */
	public boolean onFocus(Point point, Camera.AutoFocusCallback callback) {
		if (!mPreviewing) {
			return false;
		}
		Camera.Parameters parameters = mCamera.getParameters();
		if (parameters.getMaxNumFocusAreas() > 0) {
			// The driver's area runs from -1000 to 1000 over the sensor; map the view point into it.
			Matrix matrix = new Matrix();
			matrix.setScale(mIsFrontCamera ? -1 : 1, 1);
			matrix.postRotate(mDisplayOrientation);
			matrix.postScale(getWidth() / 2000f, getHeight() / 2000f);
			matrix.postTranslate(getWidth() / 2f, getHeight() / 2f);
			// The forward matrix takes driver units to view pixels. Inverted, it maps a tap back,
			// so the view centre becomes (0, 0).
			matrix.invert(matrix);
			float[] xy = { point.x, point.y };
			matrix.mapPoints(xy);
			// Clamped to ±900 so the 200-wide area below stays within -1000..1000. For example, x
			// 980 becomes 900, giving 800..1000.
			int x = Math.max(-900, Math.min(900, (int) xy[0]));
			int y = Math.max(-900, Math.min(900, (int) xy[1]));
			Rect area = new Rect(x - 100, y - 100, x + 100, y + 100);
			// A single area with the highest weight, 1000.
			parameters.setFocusAreas(Collections.singletonList(new Camera.Area(area, 1000)));
			mCamera.setParameters(parameters);
		}
		// Any focus still running is cancelled so the new tap starts over.
		mCamera.cancelAutoFocus();
		mCamera.autoFocus(callback);
		return true;
	}
}
