package com.netease.ntunisdk.unisdk4PritaRio;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Bundle;

/**
 * Every lifecycle hook but HandleOnRequestPermissionsResult, which hands the results on to
 * PermissionGranter, is a no-op, so the Unity side can call them all without effect.
 */
public class AndroidPlugin {

	public static void startPush(Activity activity) {

	}

	public static void ntStartDoctor(String channelId) {

	}

	public static void HandleonCreate() {

	}

	public static void HandleOnDestroy() {

	}

	public static void HandleOnPause() {

	}

	public static void HandleOnResume() {

	}

	public static void HandleOnConfigurationChanged(Configuration cfg) {

	}

	/**
	 * Activity results are not forwarded to PermissionGranter.handleRequestPermissionsResult from
	 * here.
	 */
	public static void HandleOnActivityResult(int requestCode, int resultCode, Intent data) {

	}

	public static void HandleOnRestart() {

	}

	public static void HandleOnStart() {

	}

	public static void HandleOnStop() {

	}

	public static void HandleOnNewIntent(Intent intent) {

	}

	public static void HandleOnBackPressed() {

	}

	public static void HandleOnSaveInstanceState(Bundle outState) {

	}

	public static void HandleOnRequestPermissionsResult(int requestCode, String[] permissions,
			int[] grantResults) {
		PermissionGranter.handleRequestPermissionsResult(requestCode, permissions, grantResults);
	}
}
