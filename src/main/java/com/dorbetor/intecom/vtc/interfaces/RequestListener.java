package com.dorbetor.intecom.vtc.interfaces;

import com.dorbetor.intecom.vtc.enums.TypeActionConnection;

/**
 * The Interface RequestListener is used to define callback events in the
 * connection case
 */
public interface RequestListener {

    /**
     * On post execute success callback event, in this case, the connection success
     *
     * @param typeAction is type of connection
     * @param info is the info part of the reply
     * @param reply is the whole reply the server sent
     */
    public void onPostExecuteSuccess(TypeActionConnection typeAction, String info, String reply);

    /**
     * On post execute error callback event, in this case, the connection error
     *
     * @param typeAction is type of connection
     * @param errorCode is the string error code from the connection
     * @param message is the string error message from the connection
     * @param requestUrl is the url which send to the server
     * @param requestData is the data string json which send to the server
     */
    public void onPostExecuteError(TypeActionConnection typeAction, String errorCode, String message,
                                   String requestUrl, String requestData);
        //PUSH

        /**
         * url confirm received push notification
         */
        String API_CONNECTION_CONFIRM_RECEIVED_NOTI = "http://203.0.113.10:8182/pushnoti/push-notice/comfirm-notice-reveive";
        /**
         * Interface fields are implicitly public static final, so ActiveOtp reads these as
         * RequestListener.API_CONNECTION_*. This one has the same path as the constant above, on a
         * different host over HTTPS.
         */
        String API_CONNECTION_CONFIRM_RECEIVED_NOTI_REAL = "https://push.company.example/pushnoti/push-notice/comfirm-notice-reveive";

        //------Register Event
        /**
         * url dang ky user moi
         */
        String API_CONNECTION_REGISTER = "/sdk/user/registerVtc";
        /**
         * ActiveOtp posts here twice: first with step 2, then with step 3 and the "extend" value
         * returned by the first reply.
         */
        String API_CONNECTION_REGISTER_V2 = "/sdk/user/registerVtcByMobile";
        /**
         * get Url OTP Guide
         */
        String API_CONNECTION_GET_OTP_GUIDE = "/sdk/config/getallconfig/DESCRIPTION_OTP";

        /**
         * get New Url OTP Guide (SECURE)
         */
        String API_CONNECTION_GET_NEW_OTP_GUIDE = "/sdk/config/getconfigsyntax";

        /**
         * get company description
         */
        String API_CONNECTION_GET_DK_GUIDE = "/sdk/config/getallconfig/DESCRIPTION_DK";
        //------Login Event
        /**
         * url dang nhap bang account VTC
         */
        String API_CONNECTION_LOGIN = "/sdk/login";

        /**
         * url dang nhap bang account Facebook
         */
        String API_CONNECTION_LOGIN_FB = "/sdk/login";

        /**
         * url dang nhap bang account Google
         */
        String API_CONNECTION_LOGIN_GG = "/sdk/login";

        /**
         * url tu dong dang nhap
         */
        String API_CONNECTION_AUTO_LOGIN = "/sdk/account/autologin";

        /**
         * url reset password
         */
        String API_CONNECTION_CHANGE_PASSWORD = "/sdk/user/changepassword";
        /**
         * Password reset by OTP; the reset by email is API_CONNECTION_RESET_PASSWORD_EMAIL below.
         */
        String API_CONNECTION_RESET_PASSWORD_PHONE = "/sdk/user/resetpassbyotp";
        /**
         * Unlike the two push constants, these are relative paths, so the connection class has to
         * supply the host.
         */
        String API_CONNECTION_GET_PACKAGE_GAME = "/sdk/manage/game-packages";
        String API_CONNECTION_CHECK_PACKAGE_GAME = "/sdk/manage/check-game-packages";
        String API_CONNECTION_GET_PACKAGE_IAP = "/sdk/manage/packageiap";
        String API_CONNECTION_GET_PACKAGE_NORMAL = "/sdk/manage/packagenormal";
        String API_CONNECTION_GET_PACKAGE_MONTH_CARD = "/sdk/manage/packagemonthcard";

        /**
         * The login path above is shared by the VTC, Facebook and Google constants; callers tell
         * them apart by their query parameters.
         */
        String API_CONNECTION_WAP_INFO = "/sdk/account/wapinfo";
        String API_CONNECTION_GET_BALANCE = "/sdk/account/balancevcoin";
        String API_CONNECTION_CREATE_ORDER = "/sdk/transaction/createorderpayment";
        String API_CONNECTION_CONFIRM_ORDER = "/sdk/transaction/gamepaymentiap";
        String API_CONNECTION_HIT_ACTION_TO_SERVER = "/sdk/app/activity";
        String API_CONNECTION_GET_ACCOUNT_DETAIL = "/sdk/account/detail";
        String API_CONNECTION_CHECK_INSTALLED = "/sdk/app/firstinstall";
        String API_CONNECTION_GET_SUCCESS_SECTION = "/sdk/report/transaction-history-success";
        String API_CONNECTION_GET_REFUND_SECTION = "/sdk/report/transaction-history-refund";
        String API_CONNECTION_PUSH_CONTENT = "/sdk/loginfogame/createloginforgame";
        /**
         * Ends with a slash, so a value appended by concatenation becomes the last path segment.
         */
        String API_CONNECTION_GAME_PROFILE = "/sdk/manage/game-profile/";
        /**
         * Same trailing slash rule as API_CONNECTION_GAME_PROFILE.
         */
        String API_CONNECTION_GA_ID = "/sdk/manage/trackingid/";
        String API_CONNECTION_RESET_PASSWORD_EMAIL = "/sdk/user/resetpassbyemail";
        String API_CONNECTION_UPDATE_PROFILE = "/sdk/account/updateprofile";
}
