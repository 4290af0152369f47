/*
 * Tests that AndroidLocationPlugin answers provider queries and sends a location fix to Unity as
 * one pipe-separated message. Before each test, a new activity and UnityPlayer are built and the
 * shared message list is emptied. The shadowed LocationManager supplies last-known or simulated
 * fixes, and the KnownPlace shadow answers every Geocoder lookup with the same address.
 * awaitMessage, shared with MHttpClientTest, is given each exact expected message.
 */
package com.veltatra;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static com.alrelix.nativesocket.MHttpClientTest.awaitMessage;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;

import com.unity3d.player.UnityPlayer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowLocationManager;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

/**
 * Installs KnownPlace as Geocoder's shadow for every test here, so each address lookup gives the
 * same fixed fields.
 */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = AndroidLocationPluginTest.KnownPlace.class)
public class AndroidLocationPluginTest {
    /** A geocoder that knows one address for every point. */
    @Implements(Geocoder.class)
    public static class KnownPlace {
        /**
         * Ignores the coordinates and maxResults. The five fields set below appear as the last
         * five message fields: admin area, locality, sub-locality, thoroughfare, sub-thoroughfare.
         */
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.US);
            address.setAdminArea("Ha Noi");
            address.setLocality("Ba Dinh");
            address.setSubLocality("Kim Ma");
            address.setThoroughfare("Lieu Giai");
            address.setSubThoroughfare("29");
            return Collections.singletonList(address);
        }
    }

    /**
     * Every expected message starts with this prefix: the object name, the method name, then the
     * data fields.
     */
    private static final String TO = "CoreLocationManager|locationServicesDidUpdateLocation|";
    private ShadowLocationManager locations;

    @Before
    public void setUp() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        new UnityPlayer(activity);
        // Clearing the static message list stops messages from earlier tests from counting toward
        // the size check later on.
        UnityPlayer.messages.clear();
        locations = shadowOf((LocationManager) activity.getSystemService(Context.LOCATION_SERVICE));
    }

    /**
     * This fix appears in a message as altitude 12.0, latitude 21.03, longitude 105.85 and speed
     * 3.5, in that order, ahead of three 0.0 fields.
     */
    private static Location fix(String provider) {
        Location location = new Location(provider);
        location.setAltitude(12);
        location.setLatitude(21.03);
        location.setLongitude(105.85);
        location.setSpeed(3.5f);
        return location;
    }


    @Test
    public void providerEnabledIsAsked() {
        locations.setProviderEnabled(LocationManager.GPS_PROVIDER, false);
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        // The assertion requires instance with any channel string to return the same object as
        // GetInstance.
        assertSame(AndroidLocationPlugin.GetInstance(), AndroidLocationPlugin.instance("any channel"));
        assertFalse(AndroidLocationPlugin.instance("ch").GetIsProviderEnabled(LocationManager.GPS_PROVIDER));
        assertTrue(AndroidLocationPlugin.GetInstance().GetIsProviderEnabled(LocationManager.NETWORK_PROVIDER));
    }

    @Test
    public void buildInSendsLastFixWithAddressAndNothingWithoutFix() throws Exception {
        locations.setLastKnownLocation(LocationManager.NETWORK_PROVIDER, fix(LocationManager.NETWORK_PROVIDER));
        // Only the network provider has a last-known fix, so the size check below requires the GPS
        // call to send nothing.
        AndroidLocationPlugin.GetInstance().GetLocationBuildIn(LocationManager.GPS_PROVIDER);
        AndroidLocationPlugin.GetInstance().GetLocationBuildIn(LocationManager.NETWORK_PROVIDER);
        awaitMessage(TO + "12.0|21.03|105.85|3.5|0.0|0.0|0.0|Ha Noi|Ba Dinh|Kim Ma|Lieu Giai|29");
        // Waits, then runs the main looper's tasks, so that a late message from the GPS call would
        // already be counted when exactly one message is required.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(1, UnityPlayer.messages.size());
    }

    @Test
    public void latitudeAndLongitudeSendsLastFixWithoutAddress() throws Exception {
        locations.setLastKnownLocation(LocationManager.GPS_PROVIDER, fix(LocationManager.GPS_PROVIDER));
        AndroidLocationPlugin.GetInstance().GetLatitudeAndLongitude(LocationManager.GPS_PROVIDER);
        // This is the same fix, but no address is added: the five address fields stay empty,
        // leaving five trailing separators after the last 0.0.
        awaitMessage(TO + "12.0|21.03|105.85|3.5|0.0|0.0|0.0|||||");
    }

    @Test
    public void tencentSendsFreshFixWithAddress() throws Exception {
        locations.setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        AndroidLocationPlugin.GetInstance().GetLocationTecent();
        // The fix is simulated only after the request is made, so the expected message, address
        // included, must come from this fresh update rather than from a last-known fix.
        locations.simulateLocation(fix(LocationManager.NETWORK_PROVIDER));
        awaitMessage(TO + "12.0|21.03|105.85|3.5|0.0|0.0|0.0|Ha Noi|Ba Dinh|Kim Ma|Lieu Giai|29");
    }
}
