// Stand-in for the Tencent location SDK's TencentLocation: a fix from Android's LocationManager and the address
// parts Android's Geocoder gives for it ("" where it has none).
package com.tencent.map.geolocation;

import android.location.Address;
import android.location.Location;

/**
 * Wraps an Android Location and Geocoder Address; the position getters read the Location, and the
 * address getters return "" when the Address or that field is null.
 */
public class TencentLocation {
    private final Location location;
    private final Address address;

    TencentLocation(Location location, Address address) {
        this.location = location;
        this.address = address;
    }

    private static String part(String value) {
        return value == null ? "" : value;
    }

    public double getAltitude() {
        return location.getAltitude();
    }

    public double getLatitude() {
        return location.getLatitude();
    }

    public double getLongitude() {
        return location.getLongitude();
    }

    public float getSpeed() {
        return location.getSpeed();
    }

    public String getProvider() {
        return location.getProvider();
    }

    public String getProvince() {
        return address == null ? "" : part(address.getAdminArea());
    }

    public String getCity() {
        return address == null ? "" : part(address.getLocality());
    }

    public String getDistrict() {
        return address == null ? "" : part(address.getSubLocality());
    }

    public String getStreet() {
        return address == null ? "" : part(address.getThoroughfare());
    }

    public String getStreetNo() {
        return address == null ? "" : part(address.getSubThoroughfare());
    }
}
