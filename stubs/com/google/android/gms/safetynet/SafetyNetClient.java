// Stand-in for Google Play services (play-services-safetynet): no one can solve a reCAPTCHA here, so the check fails
// as cancelled, unless a test has put the token in nextToken.
package com.google.android.gms.safetynet;

import com.google.android.gms.common.api.ApiException;
import com.google.android.gms.common.api.CommonStatusCodes;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.tasks.Task;

public class SafetyNetClient {
    public static String nextToken;

    public Task<SafetyNetApi.RecaptchaTokenResponse> verifyWithRecaptcha(String siteKey) {
        // The siteKey is not checked here, unlike the real client, which fails on an unknown key.
        String token = nextToken;
        nextToken = null;
        return token == null ? new Task<>(null, new ApiException(new Status(CommonStatusCodes.CANCELED)))
                : new Task<>(new SafetyNetApi.RecaptchaTokenResponse(token), null);
    }
}
