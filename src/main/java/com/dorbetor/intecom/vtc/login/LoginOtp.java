/*
 * Activity that collects a login OTP and hands it back to the caller without calling a login
 * endpoint itself. On start it requests the OTP guide and shows the first entry's configValue as
 * HTML. Confirm returns the trimmed code as SECURE_CODE and the selected type as SECURE_TYPE with
 * RESULT_OK, while Back returns RESULT_CANCELED.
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
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class LoginOtp extends Activity implements View.OnClickListener, AdapterView.OnItemSelectedListener, RequestListener {

	private EditText txtOtpCode;
	private LinearLayout loutContentView;
	private int width, height;
	/**
	 * Sent back as SECURE_TYPE. It stays "1" until a spinner selection sets it to the position
	 * plus one.
	 */
	private String secureType = "1";
	private String secureCode;
	private Context mContext;
	private TextView tvGuideOTP;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.sdk_ui_otp_login);
		mContext = this;
		loutContentView = (LinearLayout) findViewById(R.id.lout_OTP_Container);

		Map<String, Integer> sizes = Common.getOrientation(LoginOtp.this, loutContentView);
		width = sizes.get("width");
		height = sizes.get("height");

		initController();

	}

	private void initController() {

		// The guide reply is handled under TYPE_ACTION_GET_OTP_GUIDE in onPostExecuteSuccess; the
		// connection object is not kept.
		new VtcConnection(LoginOtp.this, LoginOtp.this).onExcuteProcess(TypeActionConnection.TYPE_ACTION_GET_OTP_GUIDE,
				RequestListener.API_CONNECTION_GET_NEW_OTP_GUIDE, false);

		Button btnConfirm = (Button) findViewById(R.id.btn_Confirm);

		btnConfirm.setOnClickListener(this);
		Button btnBack = (Button) findViewById(R.id.btn_Back);
		btnBack.setOnClickListener(this);

		txtOtpCode = (EditText) findViewById(R.id.edit_OTP_Code);
		tvGuideOTP = (TextView) findViewById(R.id.tv_Otp_Guide);

	}

	@SuppressWarnings("unused")
	private void sendSMS(String strphoneno, String strmessage) {

		Uri uri = Uri.parse("smsto:" + strphoneno);
		Intent intent = new Intent(Intent.ACTION_SENDTO, uri);
		intent.putExtra("sms_body", strmessage);
		startActivity(intent);

	}

	@Override
	public void onClick(View v) {

		int id = v.getId();
		if (id == R.id.btn_Back) {

			setResult(RESULT_CANCELED);
			finish();

		} else if (id == R.id.btn_Confirm) {

			// Only a non-empty code ends the activity; the caller reads both extras from the
			// result intent.
			if (readOtpCode()) {
				Intent intent = new Intent();
				intent.putExtra(VTCString.SECURE_CODE, secureCode);
				intent.putExtra(VTCString.SECURE_TYPE, secureType);
				setResult(RESULT_OK, intent);
				finish();
			}

		} else if (id == R.id.tv_Register_Footer) {

			// Returns Util.RESULT_REGISTER with no data, so the caller can tell a registration
			// request apart from OK and cancel.
			setResult(Util.RESULT_REGISTER);
			finish();

		}
	}

	private boolean readOtpCode() {

		// The trimmed code is stored in secureCode for onClick. Only emptiness is checked here, so
		// a code of any length is accepted.
		secureCode = txtOtpCode.getText().toString().trim();
		if (secureCode.equals("")) {
			Crouton.makeText(LoginOtp.this, getString(R.string.sdk_popup_loginotp_empty_otp), Style.ALERT)
					.show();
			return false;
		}

		return true;
	}

	@Override
	public void onBackPressed() {
		setResult(RESULT_CANCELED);
		finish();
	}

	/*
	===================================================
	===================================================

	SPINNER ITEM SELECTED

	===================================================
	===================================================
	 */
	@Override
	public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
		// Positions map to types by adding one: position 0 gives "1" and position 2 gives "3".
		secureType = String.valueOf(position + 1);
	}

	@Override
	public void onNothingSelected(AdapterView<?> parent) {

	}

	/*
	===================================================
	===================================================

	POST EXECUTE TASK

	===================================================
	===================================================
	 */

	/*
	 *
	 * POST_EXEC_ERROR
	 *
	 */
	@Override
	public void onPostExecuteError(TypeActionConnection typeAction, String errorCode,
			String message, String requestUrl, String requestData) {
	}

	/*
	 *
	 * POST_EXEC_SUCCESS
	 *
	 */
	@Override
	public void onPostExecuteSuccess(TypeActionConnection typeAction, String callBackResult,
			String requestUrl) {
		switch (typeAction) {

			case TYPE_ACTION_GET_OTP_GUIDE:

				try {
					// The guide is the configValue of the first array element. An empty array or a
					// reply that is not an array throws JSONException, which is caught and leaves
					// the guide unchanged.
					JSONArray array = new JSONArray(callBackResult);
					JSONObject jsonObjDescription = new JSONObject(array.get(0).toString());

					String guideHtml = jsonObjDescription.optString("configValue");
					tvGuideOTP.setText(Html.fromHtml(guideHtml));
				} catch (JSONException ex) {
					ex.printStackTrace();
				}

				break;

			default:
				break;
		}
	}

}
