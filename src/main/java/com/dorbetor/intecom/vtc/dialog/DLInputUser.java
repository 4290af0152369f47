package com.dorbetor.intecom.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;

import com.dorbetor.intecom.vtc.vtclogin.R;

/**
 * Full-screen dialog asking for one text value; passes it on with the social type and access token
 * given to the constructor.
 */
public class DLInputUser extends Dialog implements android.view.View.OnClickListener {
    /**
     * The interface On click accept.
     */
    public interface onClickAccept{
        /**
         * On click.
         *
         * @param input       the input
         * @param socialType  the social type
         * @param accessToken the access token
         */
        public void onClick(String input, String socialType, String accessToken);
    }
    private onClickAccept onClickAccept;
    /**
     * The Input user.
     */
    private EditText inputUser;
    /**
     * The Social type.
     */
    String socialType;
    /**
     * The Access token.
     */
    String accessToken;

    /**
     * Instantiates a new Dl input user.
     *
     * @param context     the context
     * @param type        the type
     * @param accessToken the access token
     */
    public DLInputUser(Context context, String type, String accessToken) {
        super(context);
        socialType = type;
        this.accessToken = accessToken;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Fullscreen setup
        setCancelable(true);

        setContentView(R.layout.sdk_dl_input_data);
        initController();
    }

    private void initController(){
        inputUser = (EditText) findViewById(R.id.etxt_input);
        Button btnOK  = (Button) findViewById(R.id.btnOK);
        btnOK.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        if(view.getId() == R.id.btnOK){
            // Empty input is refused: the dialog stays open until a name is entered.
            if(!inputUser.getText().toString().isEmpty()){
                // setOnClickAccept must be called before the button is pressed, or this throws
                // NullPointerException.
                getOnClickAccept().onClick(inputUser.getText().toString(), socialType, accessToken );
                dismiss();
            }
        }
    }
    public DLInputUser.onClickAccept getOnClickAccept() {
        return onClickAccept;
    }

    public void setOnClickAccept(DLInputUser.onClickAccept onClickAccept) {
        this.onClickAccept = onClickAccept;
    }
}
