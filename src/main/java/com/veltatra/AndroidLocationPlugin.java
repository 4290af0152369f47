/*
 * Reads the device location and passes it to a Unity object as one pipe-separated text message.
 * The built-in path reads the last known position on a background thread, optionally
 * reverse-geocodes it, then hops to the UI thread to send; the Tencent path asks that library for
 * one fresh fix delivered on the main looper and sends from the callback. Every path ends in
 * SendLocationToUnity, which targets the CoreLocationManager object's
 * locationServicesDidUpdateLocation method, and the current Unity activity supplies the context.
 */
package com.veltatra;

import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.util.Log;

import com.tencent.map.geolocation.TencentLocation;
import com.tencent.map.geolocation.TencentLocationListener;
import com.tencent.map.geolocation.TencentLocationManager;
import com.unity3d.player.UnityPlayer;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

public class AndroidLocationPlugin {
	private static AndroidLocationPlugin s_instance = null;
    /**
     * Ignores channelId and returns the shared instance.
     */
    public static AndroidLocationPlugin instance(String channelId) {
        return GetInstance();
    }
	
    /**
     * Creates the single instance on the first call and returns that same one afterwards.
     */
    public static AndroidLocationPlugin GetInstance(){
    	if(s_instance == null){
    		s_instance = new AndroidLocationPlugin();
    	}
    	return s_instance;
    }
    
    private Activity getActivity() {
    	return UnityPlayer.currentActivity;
    }
   
    /**
     * Starts one read of the last known network-provider location with reverse geocoding, not an
     * ongoing stream of updates.
     */
    public void startUpdatingLocation(){
    	GetLocationBuildIn(LocationManager.NETWORK_PROVIDER);
    }
    
    public void stopUpdatingLocation(){
    }
   
    public void UnitySendMessage(String gameObjectName, String methodName, String parameter)
    {
    	UnityPlayer.UnitySendMessage(gameObjectName, methodName, parameter);
    }
    
    /**
     * Field order in the text differs from the parameter order: altitude, latitude, longitude,
     * speed, the two accuracies, direction, then the five address parts. For example altitude
     * 12.5, latitude 21.0, longitude 105.8, speed 1.5, zeros for accuracies and direction, and
     * parts A to E give 12.5|21.0|105.8|1.5|0.0|0.0|0.0|A|B|C|D|E.
     */
    private void SendLocationToUnity(double altitude, double latitude, double longitude, float horizontalAccuracy, float verticalAccuracy, float direction, float speed, String province, String city,
    		String district, String street, String streetNumber){
		// A null string argument is written as empty text, and a "|" inside an address part
		// would shift every later field.
		String content  = "" + altitude + "|" +
	    		latitude + "|" +
	    		longitude + "|" +
	    		speed + "|" +
	    		horizontalAccuracy + "|" + 
	    		verticalAccuracy + "|" + 
	    		direction + "|" +
	    		(province != null ? province : "") + "|" +
	    		(city != null ? city : "") + "|" +
	    		(district != null ? district : "") + "|" +
	    		(street != null ? street : "") + "|" +
	    		(streetNumber != null ? streetNumber : "");
		
		UnitySendMessage("CoreLocationManager", "locationServicesDidUpdateLocation", content);
    }
    
    public void InitService(Context context){
    }
    
    /**
     * Returns false when no LocationManager is available instead of throwing.
     */
    public boolean GetIsProviderEnabled(String locationProvider){
        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
        if (locationManager != null) {
        	return locationManager.isProviderEnabled(locationProvider);
        }
        return false;
    }
    
    /**
     * Works like GetLocationBuildIn but without geocoding, so all five address parts go as empty
     * text.
     */
    public void GetLatitudeAndLongitude(final String locationProvider){
    	new Thread(new Runnable(){
			@Override
			public void run() {
		        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		        if (locationManager == null) {
		            Log.e("GetLocationBuildIn", "LocationManager was null");
		            return;
		        }
		        
		        // A provider with no cached fix returns null, and then nothing is sent to Unity.
		        final Location location = locationManager.getLastKnownLocation(locationProvider);
		        if(location == null){
		        	Log.e("GetLocationBuildIn", "Location was null");
		        	return;
		        }
		        
		        // The send is posted to the UI thread, so Unity receives it from there rather than
		        // from this worker.
		        getActivity().runOnUiThread(new Runnable(){
					@Override
					public void run() {
				        double latitude = location.getLatitude();
				        double longitude = location.getLongitude();
				        
				        // Arguments map by position: direction goes as zero and speed in the
				        // speed slot.
				        SendLocationToUnity(location.getAltitude(),
				        		latitude, 
				        		longitude, 
					        	0.0f, 
					        	0.0f, 
					        	0.0f, 
				        		location.getSpeed(),
					        	"", 
					        	"", 
					        	"", 
					        	"", 
					        	"");
			        }
		        });
			}
	   }).start();
    }
    
    public void GetLocationBuildIn(final String locationProvider){
       new Thread(new Runnable(){
			@Override
			public void run() {
		        LocationManager locationManager = (LocationManager)getActivity().getSystemService(Context.LOCATION_SERVICE);
		        if (locationManager == null) {
		            Log.e("GetLocationBuildIn", "LocationManager was null");
		            return;
		        }
		        
		        final Location location = locationManager.getLastKnownLocation(locationProvider);
		        if(location == null){
		        	Log.e("GetLocationBuildIn", "Location was null");
		        	return;
		        }
		        
		        final double latitude = location.getLatitude();
		        final double longitude = location.getLongitude();
		        
		        // getFromLocation can block on network I/O; here it runs on the worker thread, off
		        // the UI thread.
		        Geocoder geocoder = new Geocoder(getActivity().getApplicationContext(), Locale.getDefault());
		        try
	            {
		        	List < Address > addresses = geocoder.getFromLocation(latitude, longitude, 1);
		        	// A null or empty result, or a null first address, sends nothing to Unity.
		        	if ((addresses != null) && (!addresses.isEmpty())){
		        		final Address address = addresses.get(0);
		                if (address != null){
		        	        getActivity().runOnUiThread(new Runnable(){
			        				@Override
			        				public void run() {					
									        // Admin area, locality, sub-locality, thoroughfare and
									        // sub-thoroughfare are province, city, district, street
									        // and street number.
									        SendLocationToUnity(location.getAltitude(),
									        		latitude, 
									        		longitude, 
										        	0.0f, 
										        	0.0f, 
										        	0.0f, 
									        		location.getSpeed(),
										        	address.getAdminArea(), 
										        	address.getLocality(), 
										        	address.getSubLocality(), 
										        	address.getThoroughfare(),
										        	address.getSubThoroughfare());
			        				}
			        		  });
		                }
		        	}
		        } catch (IOException ex) {
		        	// On a geocoder I/O failure the coordinates still go out, but altitude and
		        	// speed are sent as zero and every address part as empty text.
		        	getActivity().runOnUiThread(new Runnable(){
	    				@Override
	    				public void run() {
								SendLocationToUnity(0.0,
								latitude, 
								longitude, 
								0.0f, 
								0.0f, 
								0.0f,
								0.0f, 
								"", 
								"", 
								"", 
								"",
								"");
	    				}
	    		  });
		        	
		        	Log.e("GetLocationBuildIn", "Failed with Exception");
		            ex.printStackTrace();
	            }
			}
	   }).start();
    }
    
    public void GetLocationTecent(){
    	// Marks privacy consent as given before the manager is obtained and a request is made.
    	TencentLocationManager.setUserAgreePrivacy(true);
    	TencentLocationManager locationManager = TencentLocationManager.getInstance(getActivity().getApplicationContext());
    	// Passing Looper.getMainLooper makes the listener run on the main thread, so the callback
    	// sends to Unity directly without runOnUiThread; the callback checks only for a null
    	// location, not its error argument.
    	int error = locationManager.requestSingleFreshLocation(null, new TencentLocationListener() {
			
			@Override
			public void onStatusUpdate(String name, int status, String desc) {
			}
			
			@Override
			public void onLocationChanged(TencentLocation location, int error, String reason) {
                try {
                    if (null == location) {
                        Log.e("GetLocationTecent", "GDLocation failed, location = null");
                        return;
                    }
                    
                    Log.e("GetLocationTecent", "GDLocation success, getProvider = " + location.getProvider());
                    
			        // Address parts come from the Tencent result itself, so no Geocoder lookup is
			        // needed here.
			        SendLocationToUnity(location.getAltitude(),
			        		location.getLatitude(), 
			        		location.getLongitude(), 
				        	0.0f, 
				        	0.0f, 
				        	0.0f, 
			        		location.getSpeed(),
				        	location.getProvince(), 
				        	location.getCity(), 
				        	location.getDistrict(), 
				        	location.getStreet(),
				        	location.getStreetNo());
                } catch (Exception ex) {
                	// Any exception from reading the result or sending is logged here, and nothing
                	// reaches Unity.
                	Log.e("GetLocationTecent", "Failed with Exception");
		            ex.printStackTrace();
                }
			}
		}, Looper.getMainLooper()); 
    	// Logs the request's return code whatever its value; the fix itself arrives later in
    	// onLocationChanged.
    	Log.e("GetLocationTecent", "requestSingleFreshLocation with code " + error);
    }
}
