/*
 * Shows a full-screen dialog that cannot be cancelled, displays a Vcoin value passed to the
 * constructor and asks the user to enter an amount. OK with non-empty text hands the raw input to
 * the registered onClickAccept, shows a confirmation toast and closes the dialog; empty input
 * shows a toast and keeps it open.
 */
package com.dorbetor.intecom.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.vtclogin.R;

public class DLPayment extends Dialog implements android.view.View.OnClickListener {
    /**
     * The interface On click accept.
     */
    public interface onClickAccept{
        /**
         * On click.
         *
         * @param input    the input
         */
        public void onClick(String input);
    }
    private Context mContext;
    /**
     * The On click accept.
     */
    private onClickAccept onClickAccept;
    /**
     * The Input vcoin.
     */
    private EditText inputVcoin;
    private String vcoin;
    private TextView txtVcoin;
    public DLPayment(Context context, String vcoin) {
        super(context);
        this.vcoin = vcoin;
        mContext = context;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Fullscreen setup
        // Back and outside touches do not close this dialog; within this class only a successful
        // OK dismisses it.
        setCancelable(false);

        setContentView(R.layout.sdk_dl_payment);
        initController();
    }
    private void initController(){
        inputVcoin = (EditText) findViewById(R.id.etxt_input);
        Button btnOK  = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
        txtVcoin = (TextView) findViewById(R.id.txtVcoin);
        Common.showLog("Vcoin:---"+vcoin);
        // The label is the sdk_vcoin_txt string followed directly by the value given to the
        // constructor.
        txtVcoin.setText(getContext().getResources().getString(R.string.sdk_vcoin_txt)+vcoin);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnOK){
            if(onClickNap()){
                dismiss();
            }
        }
    }
    private boolean onClickNap(){
        String input = inputVcoin.getText().toString();
        Common.showLog("input Vcoin--"+input);
        // Unlike the OTP dialog, the text is not trimmed, so input of only spaces passes this
        // check and is forwarded as typed.
        if(input.equals("")){
            Toast.makeText(mContext,"Hãy nhập số Vcoin nạp", Toast.LENGTH_SHORT).show();
            return false;
        }else{
            // The listener must be set before OK is pressed, because it is called without a null
            // check.
            getOnClickAccept().onClick(input);
            Toast.makeText(mContext,"Đã Ping GA thành công", Toast.LENGTH_SHORT).show();
        }
        return true;
    }
    /**
     * Gets on click accept.
     *
     * @return the on click accept
     */
    public DLPayment.onClickAccept getOnClickAccept() {
        return onClickAccept;
    }

    /**
     * Sets on click accept.
     *
     * @param onClickAccept the on click accept
     */
    public void setOnClickAccept(DLPayment.onClickAccept onClickAccept) {
        this.onClickAccept = onClickAccept;
    }
}
