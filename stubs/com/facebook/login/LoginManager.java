// Stand-in for the Facebook SDK (com.facebook.login): the Facebook app cannot sign in here, so a login answers
// "cancelled" on the main thread, unless a test has put the answer in nextResult (then onSuccess, and its token
// becomes the current one).
package com.facebook.login;

import android.app.Activity;
import android.os.Handler;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import com.facebook.AccessToken;
import com.facebook.CallbackManager;
import com.facebook.FacebookCallback;

import java.util.Collection;

public class LoginManager {
    private static final LoginManager instance = new LoginManager();
    public static LoginResult nextResult;
    private FacebookCallback<LoginResult> callback;

    public static LoginManager getInstance() {
        return instance;
    }

    public void registerCallback(CallbackManager callbackManager, FacebookCallback<LoginResult> callback) {
        this.callback = callback;
    }

    public void logInWithReadPermissions(Activity activity, Collection<String> permissions) {
        answer();
    }

    public void logInWithReadPermissions(Fragment fragment, Collection<String> permissions) {
        answer();
    }

    public void logOut() {
        AccessToken.setCurrentAccessToken(null);
    }

    private void answer() {
        final LoginResult result = nextResult;
        nextResult = null;
        new Handler(Looper.getMainLooper()).post(() -> {
            if (callback == null) {
                return;
            }
            if (result == null) {
                callback.onCancel();
            } else {
                AccessToken.setCurrentAccessToken(result.getAccessToken());
                callback.onSuccess(result);
            }
        });
    }
}
