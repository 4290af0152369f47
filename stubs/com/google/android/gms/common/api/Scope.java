// Stand-in for Google Play services (play-services-base): an OAuth scope asked for at sign-in.
package com.google.android.gms.common.api;

public final class Scope {
    public final String scopeUri;

    public Scope(String scopeUri) {
        this.scopeUri = scopeUri;
    }
}
