/*
 * Collects an account name, the current password, a new password typed twice, an OTP code and a
 * verification type picked in a spinner, then sends a change-password request through
 * VtcConnection. A tap on confirm runs initGetdata, which copies the trimmed field text into the
 * String fields and checks it. Only when that passes does initChangePassword read the same fields
 * to build the JSON body. The activity is its own RequestListener, so the reply arrives in
 * onPostExecuteSuccess or onPostExecuteError, and success sets RESULT_OK and closes the screen.
 * Each of three eye icons toggles masking of one password field through its own boolean flag.
 */
package com.dorbetor.intecom.vtc.login.changepassword;

import android.app.Activity;
import android.os.Bundle;
import android.text.method.PasswordTransformationMethod;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.common.Device;
import com.dorbetor.intecom.vtc.common.VTCString;
import com.dorbetor.intecom.vtc.connection.VtcConnection;
import com.dorbetor.intecom.vtc.enums.TypeActionConnection;
import com.dorbetor.intecom.vtc.interfaces.RequestListener;
import com.dorbetor.intecom.vtc.util.LanguageUtil;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

import de.keyboardsurfer.android.widget.crouton.Crouton;
import de.keyboardsurfer.android.widget.crouton.Style;

import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

public class ChangePassword extends Activity implements View.OnClickListener ,AdapterView.OnItemClickListener ,AdapterView.OnItemSelectedListener ,RequestListener {
    private int width;
    private int height;

    private LinearLayout loutChangePassContent;

    private VtcConnection vtcConnection;

    private Spinner spOtpType;
    /**
     * Spinner position of the chosen verification type. onItemSelected updates it and it is sent
     * unchanged as "secureType"; 0 is treated as nothing chosen.
     */
    private Integer secureType = 0;
    private EditText edit_CurrentPass;
    private EditText edit_NewPass;
    private EditText edit_NewPassConfirm;
    private EditText edit_Code;
    private EditText edit_UserName;
    /**
     * Each flag is true while its field is masked, so the first tap on the matching icon reveals
     * the text.
     */
    private boolean isShowPass = true;
    private boolean isShowNewPass = true;
    private boolean isShowConfirmNewPass = true;
    private TextView tvErrorMsg;
    /**
     * initGetdata fills these on each confirm tap and initChangePassword reads them, so they hold
     * the last input that passed the checks.
     */
    String username = "";
    String password = "";
    String newPass = "";
    String newConfirmPass = "";
    String otpCode = "";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Keeps the soft keyboard hidden when the screen opens; it is set before setContentView.
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_change_password);
        loutChangePassContent = (LinearLayout)findViewById(R.id.lout_ChangePass_Content);
        // The map must contain both "width" and "height" keys, because unboxing a missing entry
        // into an int throws.
        Map<String, Integer> mapSize = Common.getOrientation(this, loutChangePassContent);
        width = mapSize.get("width");
        height = mapSize.get("height");

        initController();
    }
    private void initController(){
        // The activity is passed as both context and listener, so replies come back to the
        // onPostExecute callbacks of this class.
        vtcConnection = new VtcConnection(this, this);
        spOtpType = findViewById(R.id.sp_Otp_Type);
        String[] strOtpType = getResources().getStringArray(R.array.otp_type);
        ArrayAdapter<String> adapterType = new ArrayAdapter<String>(this, R.layout.sdk_spiner_item,strOtpType);
        adapterType.setDropDownViewResource(R.layout.sdk_spiner_dropdown);
        spOtpType.setAdapter(adapterType);
        // This listener keeps secureType in step with the spinner; without it secureType would
        // stay 0 and every confirm would be rejected.
        spOtpType.setOnItemSelectedListener(this);
        edit_UserName = findViewById(R.id.edit_UserName);
        edit_CurrentPass = findViewById(R.id.edit_Current_Password);
        edit_NewPass = findViewById(R.id.edit_New_Password);
        edit_NewPassConfirm = findViewById(R.id.edit_New_Password_2);
        edit_Code = findViewById(R.id.edit_Code);

        ImageView imgShowPass = findViewById(R.id.img_show_Current_Password);
        ImageView imgShowNewpass = findViewById(R.id.img_show_Now_Password_1);
        ImageView imgShowConfirmpass = findViewById(R.id.img_show_Now_Password_2);
        imgShowPass.setOnClickListener(this);
        imgShowNewpass.setOnClickListener(this);
        imgShowConfirmpass.setOnClickListener(this);
        Button btnConfirm =  findViewById(R.id.btn_Confirm);
        btnConfirm.setOnClickListener(this);
        Button btnBack =  findViewById(R.id.btn_Back);
        btnBack.setOnClickListener(this);
        tvErrorMsg = (TextView)findViewById(R.id.tv_ErrorMsg);


    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        // The request is sent only when initGetdata returns true.
        if (id == R.id.btn_Confirm) {
            if (initGetdata()){
                initChangePassword();
            }
        } else if (id == R.id.img_show_Current_Password) {
            if (isShowPass){
                // A null transformation shows plain text; the else branch puts the dot masking
                // back.
                edit_CurrentPass.setTransformationMethod(null);
                isShowPass = false;
            }else{
                edit_CurrentPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowPass = true;
            }
        } else if (id == R.id.img_show_Now_Password_1) {
            if (isShowNewPass){
                edit_NewPass.setTransformationMethod(null);
                isShowNewPass = false;
            }else{
                edit_NewPass.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowNewPass = true;
            }
        } else if (id == R.id.img_show_Now_Password_2) {
            if (isShowConfirmNewPass){
                edit_NewPassConfirm.setTransformationMethod(null);
                isShowConfirmNewPass = false;
            }else{
                edit_NewPassConfirm.setTransformationMethod(PasswordTransformationMethod.getInstance());
                isShowConfirmNewPass = true;
            }
        } else if (id == R.id.btn_Back) {
            finish();
        }
    }
    /**
     * Checks run in order and the first failure shows an alert and returns false: any empty field,
     * then a new password that differs from its confirmation, then no verification type. Because
     * the text is trimmed, a field of only spaces counts as empty, and "abc123 " matches "abc123".
     * For example, "abc123" against "abc124" fails the second check even when every field is
     * filled.
     */
    private boolean initGetdata(){
       username   = String.valueOf(edit_UserName.getText()).trim();
       password  = String.valueOf(edit_CurrentPass.getText()).trim();
       newPass  = String.valueOf(edit_NewPass.getText()).trim();
       newConfirmPass  = String.valueOf(edit_NewPassConfirm.getText()).trim();
       otpCode  = String.valueOf(edit_Code.getText()).trim();
       if (username.equals("") || password.equals("") ||
               newPass.equals("") || newConfirmPass.equals("")
               || otpCode.equals("")){
            Crouton.makeText(this, "Nhập thông tin chưa đầy đủ", Style.ALERT).show();
            return false;
        }else if (!newPass.equals(newConfirmPass)){
           Crouton.makeText(this, "Mật khẩu không trùng nhau.", Style.ALERT).show();
           return false;
       }else if (secureType == 0){
           Crouton.makeText(this, "Chưa chọn phương thức xác thực", Style.ALERT).show();
           return false;
       }

       return true;
    }

    private void initChangePassword(){
        // The body combines device and SDK globals with the fields stored by initGetdata, so this
        // must run after a successful initGetdata. A JSONException is only logged, and in that
        // case no request is sent.
        JSONObject jsonInfo = new JSONObject();
        try {
            jsonInfo.put("clientIp", VTCString.DEVICE_IP);
            jsonInfo.put("deviceType", Util.API_DEVIDE_TYPE);
            jsonInfo.put("deviceToken", VTCString.DEVICE_TOKEN);
            jsonInfo.put("clientId", VTCString.CLIENT_ID);
            jsonInfo.put("manufacture", Device.Manufacturer);
            jsonInfo.put("model_name", Device.Model);
            jsonInfo.put("operating_system", VTCString.DEVICE_OPERATING_SYSTEM + " " + Device.AndroidVersion);
            jsonInfo.put("operating_system_version", Device.AndroidVersion);
            jsonInfo.put("newPassword", newPass);
            jsonInfo.put("oldPassword", password);
            jsonInfo.put("secureCode", otpCode);
            jsonInfo.put("secureType", secureType);
            jsonInfo.put("accountName", username);
            jsonInfo.put("screenResolution", VTCString.SCREEN_RESOLUTION);
            jsonInfo.put("gameVersion", VTCString.VERSION_NAME);
            jsonInfo.put("sdkVersion", VTCString.SDK_VERSION);
            jsonInfo.put("bundleId", getPackageName());
            jsonInfo.put("direct", Util.DOWNLOAD_TYPE);
            // The TYPE_ACTION_CHANGE_PASSWORD tag lets the callbacks below recognise the reply.
            vtcConnection.onExcuteProcess(TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD, jsonInfo, "/sdk/user/changepassword");

        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

    }

    @Override
    public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
        // position is the index into the otp_type array and is stored without mapping it to
        // another value.
        secureType = position;
    }

    @Override
    public void onNothingSelected(AdapterView<?> parent) {

    }

    @Override
    public void onPostExecuteError(TypeActionConnection typeAction, String errorCode, String description, String requestUrl, String requestData) {
        // Only change-password errors are shown; other action types are ignored.
        if (typeAction == TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD){
            Crouton.makeText(this, description, Style.ALERT).show();
            LanguageUtil.makeText(this,description,getString(R.string.sdk_change_password_fail));
        }
    }

    @Override
    public void onPostExecuteSuccess(TypeActionConnection typeAction, String response, String reply) {
        if (typeAction == TypeActionConnection.TYPE_ACTION_CHANGE_PASSWORD){
            try {
                // The response must parse as JSON; if parsing throws, the exception is logged and
                // the screen stays open with no result set.
                JSONObject jObjectParam = new JSONObject(response);
                setResult(Activity.RESULT_OK);
                finish();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onBackPressed() {
        finish();
    }
}
