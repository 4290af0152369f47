// Stand-in for the Facebook SDK (com.facebook.share.widget): there is no Facebook app here, so no content can be
// shown (canShow answers false) unless a test sets appInstalled; what show is given is kept in shown.
package com.facebook.share.widget;

import android.app.Activity;

import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;
import com.facebook.share.Sharer;
import com.facebook.share.model.ShareContent;

import java.util.ArrayList;
import java.util.List;

public class ShareDialog {
    public static final List<ShareContent> shown = new ArrayList<>();
    public static boolean appInstalled;

    public ShareDialog(Activity activity) {
    }

    /**
     * The callback is dropped, so no share ever reports back, unlike the SDK.
     */
    public void registerCallback(CallbackManager callbackManager, FacebookCallback<Sharer.Result> callback) {
    }

    public static boolean canShow(Class<? extends ShareContent> contentType) {
        return appInstalled;
    }

    public static void show(Activity activity, ShareContent content) {
        shown.add(content);
    }
}
