package com.dorbetor.intecom.vtc.login.register;

import static com.dorbetor.intecom.vtc.login.SdkScreens.alert;
import static com.dorbetor.intecom.vtc.login.SdkScreens.await;
import static com.dorbetor.intecom.vtc.login.SdkScreens.back;
import static com.dorbetor.intecom.vtc.login.SdkScreens.click;
import static com.dorbetor.intecom.vtc.login.SdkScreens.next;
import static com.dorbetor.intecom.vtc.login.SdkScreens.text;
import static com.dorbetor.intecom.vtc.login.SdkScreens.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;

import android.app.Activity;

import com.dorbetor.intecom.vtc.login.Login;
import com.dorbetor.intecom.vtc.login.SdkScreens;
import com.dorbetor.intecom.vtc.tracking.SDKManager;
import com.dorbetor.intecom.vtc.util.HashUtil;
import com.dorbetor.intecom.vtc.vtclogin.R;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import accountserver.AccountServer;

@RunWith(RobolectricTestRunner.class)
public class RegisterTest {
    private Login login;
    private Register register;

    @Before
    public void setUp() throws Exception {
        SdkScreens.reset();
        Activity game = SdkScreens.game();
        SDKManager.Register(game, 7);
        login = next(game);
        register = next(login);
    }

    @Test
    public void newAccountComesBackFilledInOnLogin() throws Exception {
        type(register, R.id.txt_Register_UserName, "player01");
        type(register, R.id.txt_Register_Password, "secret12");
        click(register, R.id.btn_Register);
        await(register::isFinishing);
        back(register, login);
        assertEquals("player01", text(login, R.id.txt_UserName));
        assertEquals("secret12", text(login, R.id.txt_Password));
        assertEquals("Đăng ký tài khoản player01 thành công", alert(login));
        assertEquals(HashUtil.md5("secret12"), AccountServer.account("player01").md5);
    }

    @Test
    public void emptyFieldsAreRefusedAndATakenNameGetsTheServerMessage() throws Exception {
        click(register, R.id.btn_Register);
        assertEquals(register.getString(R.string.sdk_popup_register_empty_account), alert(register));
        type(register, R.id.txt_Register_UserName, "player01");
        click(register, R.id.btn_Register);
        assertEquals(register.getString(R.string.sdk_popup_register_empty_pass), alert(register));
        assertFalse(AccountServer.requests.contains("POST /sdk/user/registerVtc"));

        AccountServer.addAccount("player01", "other99");
        type(register, R.id.txt_Register_Password, "secret12");
        click(register, R.id.btn_Register);
        assertEquals("Tên tài khoản đã tồn tại", alert(register));
        assertFalse(register.isFinishing());
    }
}
