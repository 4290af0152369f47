/*
 * Shows a full-screen dialog that runs an invisible reCAPTCHA inside a WebView and hands the
 * resulting token to the caller. onCreate sets up the window and calls initController, which
 * enables JavaScript, registers WebAppInterface under the name totDevice and loads an inline HTML
 * page whose widget callbacks forward to totDevice.postMessage. When the page finishes loading,
 * WebPageViewClient starts the widget. A real token then travels from postMessage through
 * RequestToken to the ValidateToken given to the constructor, and the dialog closes.
 */
package com.dorbetor.intecom.vtc.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.view.Gravity;
import android.view.Window;
import android.view.WindowManager;
import android.webkit.JavascriptInterface;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.LinearLayout;

import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.util.Util;
import com.dorbetor.intecom.vtc.vtclogin.R;

public class DLInputCaptcha extends Dialog {
    /**
     * The M context.
     */
    Context mContext;

    /**
     * The Validate token.
     */
    ValidateToken validateToken;

    /**
     * The Webview.
     */
    WebView webview;


    /**
     * Instantiates a new Dl input captcha.
     *
     * @param context the context
     * @param token   the validate token callback
     */
    public DLInputCaptcha(Context context, ValidateToken token) {
        super(context);
        mContext = context;
        validateToken = token;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Window features must be requested before setContentView adds content, so this order is
        // required.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);//Fullscreen setup
        setCancelable(true);

        setContentView(R.layout.sdk_ui_captcha_webview);
        initController();
    }

    private void initController() {
        webview = (WebView) findViewById(R.id.webViewCaptcha);

        // Enable JavaScript
        WebSettings webSettings = webview.getSettings();
        webSettings.setJavaScriptEnabled(true);

        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        layoutParams.gravity = Gravity.CENTER;
        webview.setLayoutParams(layoutParams);
        // Initial scale 1 with overview mode and a wide viewport makes the page open zoomed out to
        // fit the screen width.
        webview.setInitialScale(1);
        webview.getSettings().setLoadWithOverviewMode(true);
        webview.getSettings().setUseWideViewPort(true);

        //Add JavaScript Interface for WebView (to get callback)
        WebAppInterface webAppInterface = new WebAppInterface(mContext, this, new RequestToken() {
            @Override
            public void onGetToken(String token) {
                validateToken.onValidate(token);
            }
        });
        // The name totDevice must match the object that the page's postMessage function calls;
        // renaming one side breaks the callback.
        webview.addJavascriptInterface(webAppInterface, "totDevice");

        //Prepare full html body for WebView
        String customHTML = "<!DOCTYPE html>"
                + "<html><head>"
                + "<meta name=\"viewport\" content=\"width=device-width, initial-scale=1, maximum-scale=1\">"
                + "<style> "
                + ".text-xs-center { text-align: center;} "
                + ".g-recaptcha { display: inline-block;} "
                + "</style>"
                + "<script src=\"https://www.google.com/recaptcha/api.js?hl=vi\"></script>"
                + "<script type=\"text/javascript\">"
                + "function onloadCallback() { } "
                + "function postMessage(data) { totDevice.postMessage(data); } "
                + "function onDataCallback(response) { postMessage(response); } "
                + "function onDataExpiredCallback(error) {  postMessage(\"expired\"); } "
                + "function onDataErrorCallback(error) {  postMessage(\"error\"); }"
                + " </script>"
                + "</head>"
                + "<body>"

                + "<div class=\"text-xs-center\"><div class=\"g-recaptcha\" data-sitekey=\"reCAPTCHA_site_key\" data-size=\"invisible\" data-callback=\"onDataCallback\" data-expired-callback=\"onDataExpiredCallback\" data-error-callback=\"onDataErrorCallback\"></div></div>"
                + "</body></html>";
        //Replace sample site key by your site key
        customHTML = customHTML.replace("reCAPTCHA_site_key", Util.SITE_KEY);

        // Loading with a base URL gives the inline page this URL as its origin instead of an
        // opaque data origin.
        String baseUrl = "http://sandbox.studio.example";
        Common.showLog("Load url");
        webview.loadDataWithBaseURL(baseUrl, customHTML, "text/html", "UTF-8", "");

        //Set Web View Client
        webview.setWebViewClient(new WebPageViewClient());

    }

    /**
     * Request token call back.
     */
    public interface RequestToken {

        /**
         * On get token.
         */
        public void onGetToken(String token);
    }

    /**
     * The type Validate token.
     */
    public interface ValidateToken {
        /**
         * On validate.
         *
         * @param token the token
         */
        void onValidate(String token);
    }

    /**
     * The type Web app interface.
     */
    public class WebAppInterface {
        /**
         * The M context.
         */
        Context mContext;

        /**
         * The Dialog.
         */
        Dialog dialog;

        /**
         * The Rq token.
         */
        RequestToken requestToken;

        /**
         * Instantiates a new Web app interface.
         *
         * @param c        the c
         * @param dl       the dl
         * @param rqToken the rq token
         */
        WebAppInterface(Context c, Dialog dl, RequestToken rqToken) {
            mContext = c;
            dialog = dl;
            requestToken = rqToken;
        }


        /**
         * Post message.
         *
         * @param message the message
         */
        @JavascriptInterface
        public void postMessage(String message) {
            // Methods marked @JavascriptInterface run on a WebView background thread, not the UI
            // thread, so the token callback also runs there.
            Log.v("mytag", "token ----"+message);
            // The page sends the literal strings expired and error from its expiry and error
            // callbacks; those, null and empty messages are ignored and the dialog stays open,
            // while anything else is taken as the token.
            if(message != null && !message.isEmpty() && !message.equals("expired") && !message.equals("error")){
                requestToken.onGetToken(message);
                // dismiss closes the dialog, and cancel also notifies any cancel listener set on
                // it.
                dialog.dismiss();
                dialog.cancel();
            }

        }
    }


    private class WebPageViewClient extends WebViewClient {
        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            Common.showLog("onPageFinished: " + url);
            // The widget is declared invisible, so nothing starts the challenge until this
            // javascript: URL calls grecaptcha.execute after the page has loaded.
            view.loadUrl("javascript: grecaptcha.execute();");

        }
    }
}
