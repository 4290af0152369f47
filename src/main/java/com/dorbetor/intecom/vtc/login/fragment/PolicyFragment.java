/*
 * Shows a web page inside a bottom-sheet dialog. newInstance stores the URL in the fragment
 * arguments and onCreate reads it back into link. onViewCreated then configures the WebView and
 * loads the page through startWebView, which attaches a client that shows a progress dialog while
 * loading. The close icon dismisses the sheet.
 */
package com.dorbetor.intecom.vtc.login.fragment;

import android.app.ProgressDialog;
import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.google.android.material.bottomsheet.BottomSheetDialogFragment;
import com.dorbetor.intecom.vtc.common.Common;
import com.dorbetor.intecom.vtc.vtclogin.R;

public class PolicyFragment extends BottomSheetDialogFragment {
    /**
     * Argument key shared by newInstance and onCreate; both must use the same key.
     */
    public static final String LINK_PARAM = "LINK_PARAM";
    public static final String policyLink = "https://portal.example/news/privacy-policy";
    public static final String termsLink = "https://portal.example/news/terms-of-use";
    private ImageView ivClose;
    private WebView webView;
    private View view;
    private String link;

    /**
     * Passing the link through arguments instead of a field lets the framework restore it when it
     * recreates the fragment.
     */
    public static PolicyFragment newInstance(String link) {
        PolicyFragment myFragment = new PolicyFragment();

        Bundle args = new Bundle();
        args.putString(LINK_PARAM, link);
        myFragment.setArguments(args);

        return myFragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            // link stays null when the fragment was created without arguments.
            link = getArguments().getString(LINK_PARAM);
        }

    }

    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        view = inflater.inflate(R.layout.fragment_policy, container, false);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        ivClose = view.findViewById(R.id.ivClosePolicy);

        webView = view.findViewById(R.id.webViewPolicy);
        // Together these settings let a wide page fit the screen width using its viewport.
        webView.getSettings().setLoadWithOverviewMode(true);
        webView.getSettings().setUseWideViewPort(true);

        startWebView(getActivity(), webView, link);
        // Tapping close dismisses the whole bottom-sheet dialog.
        ivClose.setOnClickListener(v -> getDialog().dismiss());

    }

    /**
     * Attaches a WebViewClient that shows a progress dialog while the page loads,
     * then loads the given url.
     */
    private void startWebView(Context activity, WebView webView, String url) {
        webView.setWebViewClient(new WebViewClient() {
            // Shared by the callbacks below; it is created on the first resource load and never
            // reset to null, so this client creates at most one dialog.
            ProgressDialog progressDialog;

            // Keeps every followed link inside this same WebView instead of handing it to another
            // app; returning true marks the load as handled here.
            public boolean shouldOverrideUrlLoading(WebView view, String url) {      //Handling request of URL loads within WebView
                view.loadUrl(url);
                return true;
            }

            @Override
            public void onLoadResource(WebView view, String url) {
                // onLoadResource fires once per resource, so this null check limits it to a single
                // dialog.
                if (progressDialog == null) {                                         //Checking if progress dialog is initialized, else initialize it
                    progressDialog = new ProgressDialog(activity);
                    progressDialog.setMessage("Loading...");
                    progressDialog.show();
                }
            }

            @Override
            public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
                super.onReceivedError(view, errorCode, description, failingUrl);
            }

            public void onPageFinished(WebView view, String url) {

                // progressDialog is only set in onLoadResource; if a page finishes without loading
                // any resource, it is still null here and there is nothing to dismiss.
                if (progressDialog != null && progressDialog.isShowing()) {
                    progressDialog.dismiss();                              // progress-dialog is dismissed after loading of page is finished
                }
                Common.showLog("URL: " + url);
                Common.showLog("Titile: " + view.getTitle());
            }
        });

        webView.loadUrl(url);


    }


}
