// Stand-in for Google Play services (play-services-auth): the outcome of a Google sign-in.
package com.google.android.gms.auth.api.signin;

import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;

public class GoogleSignInResult {
    private final GoogleSignInAccount account;
    private final Status status;

    public GoogleSignInResult(GoogleSignInAccount account, Status status) {
        this.account = account;
        this.status = status;
    }

    /**
     * Only code 0 succeeds here; Play services counts any code of 0 or below as success.
     */
    public boolean isSuccess() {
        return status.getStatusCode() == CommonStatusCodes.SUCCESS;
    }

    public GoogleSignInAccount getSignInAccount() {
        return account;
    }

    public Status getStatus() {
        return status;
    }
}
