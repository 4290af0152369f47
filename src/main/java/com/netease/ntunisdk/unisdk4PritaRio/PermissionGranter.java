/*
 * Bridges Unity and Android runtime permissions for four names: Microphone, Contact, Webcam and
 * Location. Unity calls hasUserAuthorization to check and requestUserAuthorization to prompt. The
 * system's answer comes back through AndroidPlugin.HandleOnRequestPermissionsResult into
 * handleRequestPermissionsResult, which reports to the Unity object EfunCallBack. Any other name
 * is treated as not granted and is never requested.
 */
package com.netease.ntunisdk.unisdk4PritaRio;

import android.Manifest;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.unity3d.player.UnityPlayer;

/**
 * 权限申请与授权处理插件
 *
 */
public class PermissionGranter {

	private static final String TAG = "Permission";

	/**
	 * 请求权限
	 */
	private static final int REQUEST_CODE_MICROPHONE = 90;
	/**
	 * Each request code ties a system result back to the permission that asked for it. Code 91 is
	 * sent but not matched when results return, so contact grants or denials send nothing to
	 * Unity.
	 */
	private static final int REQUEST_CODE_CONTACT = 91;
	private static final int REQUEST_CODE_WEBCAM = 92;
	private static final int REQUEST_CODE_LOCATION = 93;

	/**
	 * 授权结果回调
	 */
	private static final String LOCATION_SUCC_CALLBACK = "onLocationGranted";
	private static final String FAIL_CALLBACK = "onRequestPermissionFailed";

	/**
	 * permission name
	 */
	private static final String PERMISSION_MICROPHONE = "Microphone";
	private static final String PERMISSION_CONTACT = "Contact";
	private static final String PERMISSION_WEBCAM = "Webcam";
	private static final String PERMISSION_LOCATION = "Location";


	/**
	 * 查询权限是否已经获得授权
	 */
	public static boolean hasUserAuthorization(String permission){
		Log.i(TAG, "Check permission" + permission);
		boolean hasPermission = false;
		if(permission.equals(PERMISSION_MICROPHONE)){
			hasPermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.RECORD_AUDIO) == PackageManager.PERMISSION_GRANTED;
		}else if(permission.equals(PERMISSION_CONTACT)){
			hasPermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.GET_ACCOUNTS) == PackageManager.PERMISSION_GRANTED;
		}else if(permission.equals(PERMISSION_WEBCAM)){
			hasPermission = ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.CAMERA) == PackageManager.PERMISSION_GRANTED;
		}else if(permission.equals(PERMISSION_LOCATION)){
			// Location counts as granted only when both fine and coarse are held, so a coarse-only
			// grant returns false.
			hasPermission = (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_FINE_LOCATION) == PackageManager.PERMISSION_GRANTED) && (ContextCompat.checkSelfPermission(UnityPlayer.currentActivity, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED);
		}
		return hasPermission;
	}

	/**
	 * 申请权限
	 */
	public static void requestUserAuthorization(String permission){
		Log.i(TAG, "Request permission" + permission);
		// The prompt is posted to the UI thread of Unity's current activity, while the check above
		// runs on the caller's thread.
		UnityPlayer.currentActivity.runOnUiThread(new Runnable() {
			@Override
			public void run() {
				if(permission.equals(PERMISSION_MICROPHONE)){
					ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {Manifest.permission.RECORD_AUDIO}, REQUEST_CODE_MICROPHONE);
				}else if(permission.equals(PERMISSION_CONTACT)){
					ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {Manifest.permission.GET_ACCOUNTS}, REQUEST_CODE_CONTACT);
				}else if(permission.equals(PERMISSION_WEBCAM)){
					ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {Manifest.permission.CAMERA}, REQUEST_CODE_WEBCAM);
				}else if(permission.equals(PERMISSION_LOCATION)){
					ActivityCompat.requestPermissions(UnityPlayer.currentActivity, new String[] {Manifest.permission.ACCESS_FINE_LOCATION,Manifest.permission.ACCESS_COARSE_LOCATION}, REQUEST_CODE_LOCATION);
				}
			}
		});
	}

	/**
	 * 申请权限的结果回调
	 */
	public static void handleRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		if(requestCode == REQUEST_CODE_MICROPHONE || requestCode == REQUEST_CODE_WEBCAM || requestCode == REQUEST_CODE_LOCATION){
			boolean granted = true;
			// A null result array sends nothing, while an empty one, as when the prompt is
			// cancelled, counts as a denial.
			if(grantResults!=null){
				if (grantResults.length <= 0) {
					granted = false;
				} else {
					// One denied entry is enough: for a location request answered with denied then
					// granted, the loop stops at the first entry and Unity receives
					// onRequestPermissionFailed with Location.
					for (int result : grantResults) {
						if (result != PackageManager.PERMISSION_GRANTED) {
							granted = false;
							break;
						}
					}
				}

				if (!granted) {
					Log.d(TAG, "Requested permission denied" + requestCode);
					onRequestFailed(requestCode);
				}else if(requestCode == REQUEST_CODE_LOCATION){
					efunSendMessage(LOCATION_SUCC_CALLBACK, "");
				}
			}
		}
	}

	private static void onRequestFailed(int requestCode){
		switch (requestCode){
			case REQUEST_CODE_MICROPHONE:
				efunSendMessage(FAIL_CALLBACK, PERMISSION_MICROPHONE);
				break;
			case REQUEST_CODE_WEBCAM:
				efunSendMessage(FAIL_CALLBACK, PERMISSION_WEBCAM);
				break;
				case REQUEST_CODE_LOCATION:
					efunSendMessage(FAIL_CALLBACK, PERMISSION_LOCATION);
					break;
			default:break;
		}
	}

	private static void efunSendMessage(String callback, String resultMessage){
		Log.d(TAG, "Location permission granted");
		// Calls the method named by callback on the Unity GameObject EfunCallBack, with
		// resultMessage as its one string argument; the success callback passes an empty string.
		UnityPlayer.UnitySendMessage("EfunCallBack", callback, resultMessage);
	}

}
