/*
 * Shows a full-screen OTP dialog with no title and a transparent background, where the user picks
 * an OTP type from a spinner and types a code. The spinner position sets secureType, and OK with a
 * non-blank code passes secureType and the trimmed code to the registered onClickAccept, then
 * closes. The Exit button and the back key close the dialog without calling the listener.
 */
package com.dorbetor.intecom.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.Toast;

import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * The type Dl otp code.
 */
public class DLOtpCode extends Dialog implements android.view.View.OnClickListener, AdapterView.OnItemSelectedListener{
    /**
     * The interface On click accept.
     */
    public interface onClickAccept{
        /**
         * On click.
         *
         * @param secureType the secure type
         * @param otpcode    the otpcode
         */
        public void onClick(String secureType, String otpcode );
    }
    /**
     * The Secure type.
     */
    private String secureType = "1";
    /**
     * The Input otP code.
     */
    private EditText inputOTPCode;
    private Context mContext;
    /**
     * The On click accept.
     */
    private onClickAccept onClickAccept;
    /**
     * Instantiates a new Dl otp code.
     *
     * @param context   the context
     */
    public DLOtpCode(Context context) {
        super(context);
        mContext = context;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Must come before setContentView, because window features cannot be requested once
        // content is set.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.sdk_dl_otpcode);


        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Fullscreen setup
        getWindow().setBackgroundDrawable(new ColorDrawable(android.graphics.Color.TRANSPARENT));
        // The window is stretched to the full screen with a transparent background, so only the
        // layout's own views are drawn.
        getWindow().setLayout(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        // Stops outside touches and the default back handling from cancelling; the back key still
        // closes the dialog through onBackPressed.
        setCancelable(false);
        initController();

    }

    private void initController(){
        inputOTPCode = (EditText) findViewById(R.id.edit_OTP_Code);
        Button btnOK  = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        Button btnExit  = (Button) findViewById(R.id.btn_Exit);
        btnExit.setOnClickListener(this);

        Spinner sp_OtpType = (Spinner) findViewById(R.id.sp_Otp_Type);
        // Adapter positions follow the order of the otp_type_2 array, and onItemSelected turns the
        // position into the type number.
        String[] otp_type_2 =mContext.getResources().getStringArray(R.array.otp_type_2);
        ArrayAdapter<CharSequence> otptypeadapter = new ArrayAdapter<CharSequence>(mContext, android.R.layout.simple_dropdown_item_1line,otp_type_2);
        otptypeadapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        sp_OtpType.setAdapter(otptypeadapter);
        sp_OtpType.setOnItemSelectedListener(this);

    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnOK){
            if(submitOtpCode()){
                dismiss();
            }

        }
        else if(view.getId() == R.id.btn_Exit){
            dismiss();
        }
    }
    private boolean submitOtpCode(){
        String otpCode = inputOTPCode.getText().toString().trim();
        // The code is trimmed first, so input of only spaces is rejected with a toast and the
        // dialog stays open.
        if(otpCode.equals("")){
           Toast.makeText(mContext,"Hãy nhập số mã otp", Toast.LENGTH_SHORT).show();
            return false;
        }else{

            // The listener is called without a null check, so setOnClickAccept must run before a
            // code is submitted.
            getOnClickAccept().onClick(secureType, otpCode);
        }
        return true;
    }


    /**
     * Gets on click accept.
     *
     * @return the on click accept
     */
    public onClickAccept getOnClickAccept() {
        return onClickAccept;
    }

    /**
     * Sets on click accept.
     *
     * @param onClickAccept the on click accept
     */
    public void setOnClickAccept(onClickAccept onClickAccept) {
        this.onClickAccept = onClickAccept;
    }


    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Types are numbered from 1 by position, e.g. the third item gives 3; the initial value 1
        // matches the first item.
        secureType = String.valueOf(position+1);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    @Override
    public void onBackPressed() {
        // Dismisses instead of cancelling, so no cancel listener is notified, and it closes the
        // dialog even though it is not cancelable.
        dismiss();
    }
}
