// Stand-in for the Tencent location SDK's TencentLocationManager (a vendor location service that cannot run here).
// A single fresh location is asked of Android's LocationManager (network provider, else GPS) and its address of
// Android's Geocoder; the answer goes to the listener on the given looper. Without the user's privacy agreement or
// with no provider enabled the request is refused with a non-zero code.
package com.tencent.map.geolocation;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.LocationManager;
import android.os.Looper;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class TencentLocationManager {
    private static boolean userAgreePrivacy;

    private final Context context;

    private TencentLocationManager(Context context) {
        this.context = context;
    }

    public static void setUserAgreePrivacy(boolean agree) {
        userAgreePrivacy = agree;
    }

    public static TencentLocationManager getInstance(Context context) {
        return new TencentLocationManager(context.getApplicationContext());
    }

    /** Returns 0 when the request is accepted, 1 without privacy agreement, 2 with no provider enabled. */
    public int requestSingleFreshLocation(TencentLocationRequest request, final TencentLocationListener listener,
            Looper looper) {
        if (!userAgreePrivacy) {
            return 1;
        }
        LocationManager manager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        if (!manager.isProviderEnabled(provider)) {
            return 2;
        }
        manager.requestSingleUpdate(provider, location -> {
            Address address = null;
            try {
                List<Address> addresses = new Geocoder(context, Locale.getDefault())
                        .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
                if (addresses != null && !addresses.isEmpty()) {
                    address = addresses.get(0);
                }
            } catch (IOException e) {
                // No address: the parts stay empty.
            }
            listener.onLocationChanged(new TencentLocation(location, address), 0, "");
        }, looper);
        return 0;
    }
}
