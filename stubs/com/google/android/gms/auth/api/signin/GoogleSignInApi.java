// Stand-in for Google Play services (play-services-auth): Google sign-in cannot run here, so the result read from the
// sign-in activity's answer is "cancelled", unless a test has put a signed-in account in nextAccount.
package com.google.android.gms.auth.api.signin;

import android.content.Intent;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class GoogleSignInApi {
    public static final String ACTION_SIGN_IN = "com.google.android.gms.auth.GOOGLE_SIGN_IN";
    public static GoogleSignInAccount nextAccount;

    public Intent getSignInIntent(GoogleApiClient client) {
        return new Intent(ACTION_SIGN_IN);
    }

    public GoogleSignInResult getSignInResultFromIntent(Intent data) {
        GoogleSignInAccount account = nextAccount;
        nextAccount = null;
        return account == null ? new GoogleSignInResult(null, new Status(CommonStatusCodes.CANCELED))
                : new GoogleSignInResult(account, new Status(CommonStatusCodes.SUCCESS));
    }

    public PendingResult<Status> signOut(GoogleApiClient client) {
        return new PendingResult<>(new Status(CommonStatusCodes.SUCCESS));
    }
}
