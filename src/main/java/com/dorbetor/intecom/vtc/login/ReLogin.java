/*
 * Asks the user to confirm continuing as the account stored in preferences. It shows the user name
 * kept under VTCString.USER_NAME, the SDK version and the app's own version name. Accept passes
 * the incoming extras back unchanged with RESULT_OK, and Cancel returns RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import java.util.Map;

public class ReLogin extends Activity implements View.OnClickListener {

	private LinearLayout loutContentView;
	private int width, height;
	private String data;
	/**
	 * Kept so that onClick can forward the same extras back to the caller.
	 */
	Bundle bundle;
	private String userName;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_confirm_login);

		Intent intent = getIntent();
		bundle = intent.getExtras();
		if (bundle != null) {
			data = bundle.getString("responseData");
		}

		loutContentView = (LinearLayout) findViewById(R.id.lout_Container);

		Map<String, Integer> sizes = Common.getOrientation(this, loutContentView);
		width = sizes.get("width");
		height = sizes.get("height");
		initController();
	}

	private void initController() {
		PackageInfo pInfo = null;

		try {
			// Reads this app's own versionName into the static Util.CODE_VERSION, which other code
			// can also read. On NameNotFoundException the previous value remains.
			pInfo = this.getPackageManager().getPackageInfo(this.getPackageName(), 0);
			Util.CODE_VERSION = pInfo.versionName;
			Common.showLog("Version Code: " + Util.CODE_VERSION);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();

		}

		TextView tvSdkVersion = (TextView) findViewById(R.id.tv_SdkVersion);
		TextView tvGameVersion = (TextView) findViewById(R.id.tv_GameVersion);
		tvSdkVersion.setText(getResources().getString(R.string.sdk_sdk_version_title) + VTCString.SDK_VERSION);
		tvGameVersion.setText(getResources().getString(R.string.sdk_game_version_title) + Util.CODE_VERSION);

		TextView tvUserName = (TextView) findViewById(R.id.tv_UserName);

		// Shows whatever the last successful login wrote under USER_NAME, for example the
		// accountName that LoginOtpNew stores.
		tvUserName.setText(Common.getPreferenceUtil(this).getValueString(VTCString.USER_NAME));

		Button btnAccept = (Button) findViewById(R.id.btn_Accept);
		btnAccept.setOnClickListener(this);

		Button btnCancel = (Button) findViewById(R.id.btn_Cancel);
		btnCancel.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Accept) {
			Intent intent = new Intent();
			// Copies every incoming extra, including "responseData", into the result, so the
			// caller gets back what it sent.
			intent.putExtras(bundle);
			setResult(RESULT_OK,intent);
			finish();
		} else if (id == R.id.btn_Cancel) {
			Common.showLog("ReLogin --- RESULT_CANCELED");
			setResult(RESULT_CANCELED); 
			finish();
		}
	}

}
