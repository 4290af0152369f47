// Stand-in for Google Play services (play-services-base): Play services cannot be reached here, so connect never
// succeeds and isConnected stays false.
package com.google.android.gms.common.api;

import android.content.Context;

public class GoogleApiClient {
    public static final int SIGN_IN_MODE_OPTIONAL = 2;

    public void connect(int signInMode) {
    }

    public boolean isConnected() {
        return false;
    }

    public static class Builder {
        public Builder(Context context) {
        }

        public Builder addApi(Api<?> api) {
            return this;
        }

        public <O> Builder addApi(Api<O> api, O options) {
            return this;
        }

        public Builder addScope(Scope scope) {
            return this;
        }

        public GoogleApiClient build() {
            return new GoogleApiClient();
        }
    }
}
