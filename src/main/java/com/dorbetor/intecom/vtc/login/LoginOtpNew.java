/*
 * Runs the one-time-code login step for an account whose username and password come in the
 * launching Intent. initController starts a guide request, and the reply is shown as HTML above
 * the code field. Confirm validates the typed code and sends a login request built by initGetLogin
 * from the hashed password, the code and many device and tracking parameters. Replies come back
 * through the RequestListener callbacks, which dispatch on TypeActionConnection. A successful
 * login stores the token and account data in preferences and returns the raw response with
 * RESULT_OK. Back, whether the button or the system key, returns RESULT_CANCELED.
 */
package com.dorbetor.intecom.vtc.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.connection.VtcHttpConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginOtpNew extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RequestListener {

	private LinearLayout loutContentView;
	private EditText txtOtpCode;
	private TextView tvGuideOTP;
	private int width, height;
	private Context mContext;
	private VtcConnection vtcConnection;
	private String username;
	private String password;
	/**
	 * Sent as secure_type; it stays "1" unless onItemSelected changes it.
	 */
	private String secureType = "1";
	/**
	 * Filled by readOtpCode just before onClick reads it, so it holds the latest trimmed input
	 * when the login request is built.
	 */
	private String secureCode;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_otp_login);
		mContext = this;

		loutContentView = (LinearLayout) findViewById(R.id.lout_OTP_Container);
		Map<String, Integer> sizes = Common.getOrientation(this, loutContentView);
		width = sizes.get("width");
		height = sizes.get("height");

		// Created before initController, which uses it at once for the guide request; replies
		// return through this activity's onPostExecute callbacks.
		vtcConnection = new VtcConnection(this, this);
		initController();
	}

	private void initController() {

		// The launching Intent must carry extras with "username" and "password"; if getExtras()
		// returned null this line would throw. The plain password is hashed only when the login
		// request is built.
		username = getIntent().getExtras().getString("username");
		password = getIntent().getExtras().getString("password");
		// Uri.encode escapes characters in the account name that would break the query, e.g. "a b"
		// becomes "a%20b".
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE,
				"/sdk/config/getconfigsyntax?accountname=" + Uri.encode(username), false);

		Button btnLogin = (Button) findViewById(R.id.btn_Confirm);
		btnLogin.setOnClickListener(this);

		Button btnBack = (Button) findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);

		txtOtpCode = (EditText) findViewById(R.id.edit_OTP_Code);
		tvGuideOTP = (TextView) findViewById(R.id.tv_Otp_Guide);
		
	}

	private void sendSMS(String phoneNumber, String message) {
		Uri uri = Uri.parse("smsto:" + phoneNumber);
		Intent sendIntent = new Intent(Intent.ACTION_SENDTO, uri);
		sendIntent.putExtra("sms_body", message);
		this.startActivity(sendIntent);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();
		if (id == R.id.btn_Confirm) {
			if (readOtpCode()) {
				// secureType is the current selection or the default "1".
				initGetLogin(username, password, secureType, secureCode);
			}
		} else if (id == R.id.tv_Register_Footer) {
			setResult(Util.RESULT_REGISTER);
			finish();
		} else if (id == R.id.btn_Back) {
			setResult(RESULT_CANCELED);
			finish();
		}
	}

	private boolean readOtpCode() {

		
		// Because of the trim, input of only spaces counts as empty, and " 1234 " is sent as
		// "1234".
		secureCode = txtOtpCode.getText().toString().trim();

		if (secureCode.equals("")) {
			Crouton.makeText(this, getString(R.string.sdk_popup_loginotp_empty_otp), Style.ALERT).show();
			return false;
		} 

		return true;

	}

	

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Turns the zero-based position into a one-based code: position 0 gives "1", position 2
		// gives "3".
		secureType = String.valueOf(position + 1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	@Override
	public void onPostExecuteError(TypeActionConnection actionName, String errorCode, String message, String url,
			String requestData) {
		// Only login failures are shown to the user; a failed guide request is ignored, and the
		// guide keeps its layout text.
		switch (actionName) {

		case TYPE_ACTION_LOGIN: {
			Crouton.makeText(this, message, Style.ALERT).show();
			break;
		}

		default:
			break;
		}
	}

	@Override
	public void onPostExecuteSuccess(TypeActionConnection actionName, String response, String reply) {
		switch (actionName) {

		case TYPE_ACTION_GET_OTP_GUIDE: {
			try {
				// Expects a JSON array whose first element holds configValue. An empty array or a
				// malformed body throws JSONException, which is logged and leaves the guide
				// unchanged. A missing key gives an empty string, which clears the guide.
				JSONArray jsonArray = new JSONArray(response);
				JSONObject jsonObject = new JSONObject(jsonArray.get(0).toString());

				String guideValue = jsonObject.optString("configValue");
				tvGuideOTP.setText(Html.fromHtml(guideValue));
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}
		case TYPE_ACTION_LOGIN: {
			try {

				// Parsing comes first, so an unparsable body skips the analytics event and the
				// preference writes, sets no result and leaves the screen open.
				JSONObject json = new JSONObject(response);
				SDKManager.AnalyticsLoginEvent("vtc", VTCString.UTM);
				Common.showLog("Login Response:-----");
				String accessToken = json.optString(VTCString.ACCESSTOKEN);
				String accountName = json.optString(VTCString.ACCOUNTNAME);
				Common.getPreferenceUtil(this).setValueString(VTCString.ACCESS_TOKEN, accessToken);
				Common.getPreferenceUtil(this).setValueString(VTCString.USER_NAME, accountName);
				// "0" matches the authen_type sent by initGetLogin.
				Common.getPreferenceUtil(this).setValueString(VTCString.AUTHEN_TYPE, "0");
				Common.getPreferenceUtil(this).setValueString(VTCString.ACCOUNT_ID, json.optString(VTCString.ACCOUNT_ID));
				// Util.GAME_VERSION is a static, so this value outlives the activity.
				Util.GAME_VERSION = json.optString(VTCString.GAME_VERSION);

				Intent intent = new Intent();
				// The caller gets the full response under "jsonUser" and can read fields that are
				// not stored above.
				intent.putExtra("jsonUser", response);
				setResult(RESULT_OK, intent);
				finish();
			} catch (JSONException e) {
				e.printStackTrace();
			}
			break;
		}

		default:
			break;
		}
	}

	private void initGetLogin(String accountName, String plainPassword, String type, String code) {

		Common.showLog("LoginOTP New");
		// Only the digest from HashUtil goes into params; plainPassword is used nowhere else in
		// this method.
		String password = HashUtil.md5(plainPassword);

		Map<String, String> params = new HashMap<String, String>();
		params.put("username", accountName);
		params.put("password", password);
		params.put("client_id", VTCString.CLIENT_ID);
		params.put("client_secret", VTCString.CLIENT_SECRET);
		params.put("grant_type", "password");
		params.put("service_id", "100000");
		params.put("authen_type", "0");
		params.put("model_name", Device.Model);
		params.put("manufacture", Device.Manufacturer);
		params.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
		params.put("operating_system_version", Device.AndroidVersion);
		params.put("campaign", "");
		params.put("medium", "");
		params.put("source", "");
		params.put("agency", null);
		params.put("device_type", VTCString.DEVICE_TYPE);
		params.put("device_token", VTCString.DEVICE_TOKEN);

		params.put("hit_type", "event");
		params.put("event_category", "authen");
		params.put("event_action", "Login");
		params.put("event_label", "vtc");
		params.put("oauth_system_id", "3");
		params.put("client_ip", VTCString.DEVICE_IP);

		params.put("gatracking_id", VTCString.GA_ID);
		params.put("gaclient_id", VTCString.GA_CLIENT_ID);
		params.put("secure_type", type);
		params.put("secure_code", code);
		
		params.put("game_version", VTCString.VERSION_NAME);
		params.put("ads_id", VTCString.AdsID);
		params.put("email", SDKManager.userModel.getEmail());
		params.put("sdk_version",VTCString.SDK_VERSION);
		params.put("utm", Common.getPreferenceUtil(this).getValueString("url_install"));
		params.put("bundle_id", getPackageName());
		params.put("direct", String.valueOf(Util.DOWNLOAD_TYPE));
		if (Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN) != "" && Common.getPreferenceUtil(this).getValueString(VTCString.FIRST_LOGIN).equals(accountName) ) {
			params.put("first_login", "1");
			Common.showLog("first_login");

		}
		// Only the key set is logged, so no parameter values reach the log.
		Common.showLog("Login VTC:" + params.keySet());
		// urlEncodeUTF8 turns the map into the text appended to the login path; the reply comes
		// back as TYPE_ACTION_LOGIN in the callbacks above.
		vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_LOGIN,
				"/sdk/login" + VtcHttpConnection.urlEncodeUTF8(params));
	}

}
