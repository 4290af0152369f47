// Stand-in for Google Play services (play-services-base): an API a GoogleApiClient can be built with; O is its options type.
package com.google.android.gms.common.api;

public final class Api<O> {
    public final String name;

    public Api(String name) {
        this.name = name;
    }
}
