/*
 * Drives CameraAty under Robolectric through its preview, shutter, review, flash, camera switch
 * and tap-to-focus paths, checking button visibility and the entries left in UnityPlayer.messages.
 * setUp clears those messages, registers a back camera as id 0 and a front camera as id 1, and
 * sets the static callback names before any test starts the activity. start() must run before the
 * view and camera helpers, because they read from the activity it builds, and the preview only
 * exists after the surfaceCreated calls it makes.
 */
package com.PritaRio.UniCamera;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.graphics.Rect;
import android.hardware.Camera;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.ImageView;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowSurfaceView;
import org.robolectric.util.ReflectionHelpers;

import renrezo.aubeat.audition.gamenhay.dance.nhay.au.vtc.game.vtcgame.R;

import java.io.File;
import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

@RunWith(RobolectricTestRunner.class)
public class CameraAtyTest {
	private ActivityController<CameraAty> controller;
	private CameraAty activity;

	@Before
	public void setUp() {
		UnityPlayer.messages.clear();
		addCamera(0, Camera.CameraInfo.CAMERA_FACING_BACK);
		addCamera(1, Camera.CameraInfo.CAMERA_FACING_FRONT);
		// As XiuWuActivity.InitUniCamera sets them before starting CameraAty.
		CameraAty.callbackObjName = "PhotoPanel";
		CameraAty.callbackOnSuccess = "OnPhoto";
		CameraAty.callbackOnCancel = "OnPhotoCancel";
	}

	/**
	 * Both cameras get an orientation of 90 degrees, which the focus test relies on for its
	 * portrait-to-sensor rotation.
	 */
	private static void addCamera(int id, int facing) {
		Camera.CameraInfo info = new Camera.CameraInfo();
		info.facing = facing;
		info.orientation = 90;
		ShadowCamera.addCameraInfo(id, info);
	}

	private void start() {
		// setup() takes the activity through create, start, resume and visible, so the layout
		// exists before the surface callbacks fire below.
		controller = Robolectric.buildActivity(CameraAty.class).setup();
		activity = controller.get();
		// The device creates the preview surface once the window shows.
		ShadowSurfaceView.FakeSurfaceHolder holder = shadowOf((SurfaceView) view(R.id.cameraView)).getFakeSurfaceHolder();
		for (SurfaceHolder.Callback callback : holder.getCallbacks()) {
			callback.surfaceCreated(holder);
		}
	}

	private View view(int id) {
		return activity.findViewById(id);
	}

	/**
	 * performClick returns false when no click listener ran, so a button without a handler fails
	 * the test here.
	 */
	private void click(int id) {
		assertTrue(view(id).performClick());
	}

	private Camera camera() {
		// Reads the view's private field named mCamera by reflection, so every caller depends on
		// that field name.
		return ReflectionHelpers.getField(view(R.id.cameraView), "mCamera");
	}

	/**
	 * Review mode shows Cancel and OK and hides the shutter with clicks turned off; preview mode
	 * is the exact opposite, and the clickable check catches a hidden shutter that still takes
	 * taps.
	 */
	private void assertReviewing(boolean reviewing) {
		assertEquals(reviewing ? View.VISIBLE : View.GONE, view(R.id.btn_cancel).getVisibility());
		assertEquals(reviewing ? View.VISIBLE : View.GONE, view(R.id.btn_ok).getVisibility());
		assertEquals(reviewing ? View.GONE : View.VISIBLE, view(R.id.btn_shutter_camera).getVisibility());
		assertEquals(!reviewing, view(R.id.btn_shutter_camera).isClickable());
	}

	@Test
	public void shutterThenOkSavesThePictureAndSendsItsPath() {
		start();
		assertReviewing(false);
		click(R.id.btn_shutter_camera);
		assertReviewing(true);
		click(R.id.btn_ok);
		assertTrue(activity.isFinishing());
		// The message and file checks come after the full teardown, so they hold whether the
		// result is sent on OK or during destroy.
		controller.pause().stop().destroy();

		File picture = new File(CameraAty.imagePath);
		assertEquals(Collections.singletonList("PhotoPanel|OnPhoto|" + picture.getAbsolutePath()), UnityPlayer.messages);
		assertTrue(picture.isFile());
		assertEquals(new File(activity.getFilesDir(), "test"), picture.getParentFile());
	}

	@Test
	public void cancelRestartsThePreviewAndLeavingSendsCancel() {
		start();
		click(R.id.btn_shutter_camera);
		camera().stopPreview(); // a device stops the preview after a shot; the shadow does not
		click(R.id.btn_cancel);
		assertReviewing(false);
		// Cancel must restart the preview itself, since the line above left it stopped.
		assertTrue(shadowOf(camera()).isPreviewing());

		activity.onBackPressed();
		controller.pause().stop().destroy();
		assertEquals(Collections.singletonList("PhotoPanel|OnPhotoCancel|"), UnityPlayer.messages);
		// Leaving without OK sends the cancel callback with an empty argument and never creates
		// the picture folder.
		assertFalse(new File(activity.getFilesDir(), "test").exists());
	}

	@Test
	public void flashCyclesAndIsHiddenOnTheFrontCamera() {
		// The back camera has a flash; its parameters are the ones the view will get.
		Camera back = Camera.open(0);
		Camera.Parameters parameters = back.getParameters();
		shadowOf(parameters).setSupportedFlashModes("on", "off", "auto", "torch");
		back.release();
		start();

		int[] icons = { R.id.btn_flash_mode_on, R.id.btn_flash_mode_off, R.id.btn_flash_mode_auto, R.id.btn_flash_mode_torch };
		int shown = R.id.btn_flash_mode_auto;
		// Each click on the visible icon advances the mode: starting from auto, four clicks give
		// torch, on, off and auto again.
		for (String mode : Arrays.asList("torch", "on", "off", "auto")) {
			click(shown);
			assertEquals(mode, parameters.getFlashMode());
			// The icon array and this list share an order, so a mode's index picks its icon;
			// "torch" is index 3, btn_flash_mode_torch.
			shown = icons[Arrays.asList("on", "off", "auto", "torch").indexOf(mode)];
			for (int icon : icons) {
				assertEquals(icon == shown ? View.VISIBLE : View.GONE, view(icon).getVisibility());
			}
		}

		click(R.id.btn_switch_camera);
		assertEquals(1, ShadowCamera.getLastOpenedCameraId());
		// On the front camera the flash icon is INVISIBLE rather than GONE, so it keeps its layout
		// space.
		assertEquals(View.INVISIBLE, view(shown).getVisibility());
		// A shot and Cancel on the front camera keep the flash hidden.
		click(R.id.btn_shutter_camera);
		click(R.id.btn_cancel);
		assertEquals(View.INVISIBLE, view(shown).getVisibility());

		click(R.id.btn_switch_camera);
		assertEquals(0, ShadowCamera.getLastOpenedCameraId());
		// Back on camera 0 the same icon shows again and is clickable, so the mode chosen before
		// switching survives.
		assertEquals(View.VISIBLE, view(shown).getVisibility());
		assertTrue(view(shown).isClickable());
	}

	@Test
	public void tapFocusesAroundThePointOnlyWhilePreviewing() {
		start();
		Camera camera = camera();
		shadowOf(camera.getParameters()).setMaxNumFocusAreas(1);
		ImageView focus = (ImageView) view(R.id.focusImageView);
		tap(0, 0);
		assertEquals(View.VISIBLE, focus.getVisibility());
		assertEquals(R.drawable.focus_focusing, shadowOf(focus.getDrawable()).getCreatedFromResId());
		assertTrue(shadowOf(camera).hasRequestedAutoFocus());
		// Top left of the portrait view is the sensor's left bottom corner (rotated by 90 degrees).
		assertEquals(new Rect(-1000, 800, -800, 1000), camera.getParameters().getFocusAreas().get(0).rect);
		shadowOf(camera).invokeAutoFocusCallback(true, camera);
		assertEquals(R.drawable.focus_focused, shadowOf(focus.getDrawable()).getCreatedFromResId());
		// The indicator hides on a delay after a successful focus; advancing the main looper one
		// second runs that delayed hide.
		ShadowLooper.idleMainLooper(1, TimeUnit.SECONDS);
		assertEquals(View.GONE, focus.getVisibility());

		// While a shot is under review, a tap must neither show the indicator nor ask for
		// autofocus.
		click(R.id.btn_shutter_camera);
		tap(10, 10);
		assertEquals(View.GONE, focus.getVisibility());
		assertFalse(shadowOf(camera).hasRequestedAutoFocus());
	}

	/**
	 * A down and an up at one point on the root container, as a real tap delivers, with zero times
	 * and no meta state.
	 */
	private void tap(float x, float y) {
		View container = view(R.id.container);
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, x, y, 0));
		container.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, x, y, 0));
	}
}
