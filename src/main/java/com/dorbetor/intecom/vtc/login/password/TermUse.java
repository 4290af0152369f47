/*
 * Activity that shows the terms page in a WebView with JavaScript enabled.
 */
package com.dorbetor.intecom.vtc.login.password;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import com.dorbetor.intecom.vtc.vtclogin.R;

public class TermUse extends Activity {
    private WebView webView;
    private String postUrl = "https://portal.example/news/terms";

    @Override
    protected void onCreate(Bundle savedInstanceState) {

        super.onCreate(savedInstanceState);
        setContentView(R.layout.sdk_ui_term_use);

        webView = (WebView) findViewById(R.id.webView);
        // JavaScript is switched on before loadUrl so page scripts run from the first load.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(postUrl);
        webView.setHorizontalScrollBarEnabled(false);

    }
}
