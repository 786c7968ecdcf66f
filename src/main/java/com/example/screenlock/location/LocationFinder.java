/*
 * Looks up the device's city once: it requests network-provider updates, reverse-geocodes the
 * first fix into "locality-adminArea" and reports the result through LocationCallback.
 * startLocating must run first, because it creates the geocoder and location manager that the
 * listeners use. setCallback should come before it so early failures are caught. A five-second
 * timer, cancelled when a fix arrives, removes both listeners and reports failure.
 */
package com.example.screenlock.location;

import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;

import com.jalvaza.launcher3d.util.Logger;

import java.io.IOException;
import java.util.List;

public class LocationFinder {
	private LocationCallback callback;
	Context context;
	LocationManager locationManager;
	Geocoder geocoder;
	List<Address> addresses;
	double longitude, latitude;
	private String lastCityName;
	private boolean primaryEnabled = true;
	private boolean secondaryEnabled = true;
	/**
	 * Built on the constructing thread's Looper, so the timeout runs on that thread.
	 */
	private Handler timeoutHandler = new Handler();
	public LocationFinder(Context context) {
		this.context = context;
	}

	public void setCallback(LocationCallback callback) {
		this.callback = callback;
	}

	public interface LocationCallback {
		public void onLocationFound(String msg);

		public void onLocationFailed(String msg);
	}

	public void startLocating() {
		geocoder = new Geocoder(context);
		locationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
		Logger.log("last location start --- > ");
		try{
			// Zero minimum time and distance ask for every update. If the request throws, failure
			// is reported at once with null, and the timeout below is still posted.
			locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
		}catch(Exception ex){
			if (callback != null) {
				callback.onLocationFailed(null);
			}
			ex.printStackTrace();
		}
		// give up after five seconds
		timeoutHandler.postDelayed(new Runnable() {
			@Override
			public void run() {
				try{
					stopUpdates();
				}catch(Exception ex){
					
				}
				if(callback!=null){
					callback.onLocationFailed(null);
				}
			}
		}, 5000);

	}
	LocationListener providerStatusListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			// When the provider reports status 0, locationListener is registered again.
			if(status==0){
				
				locationManager.requestLocationUpdates(LocationManager.NETWORK_PROVIDER, 0, 0, locationListener);
			}
		}

		@Override
		public void onProviderEnabled(String provider) {
			Logger.log("last location enabled--- >");
		}

		@Override
		public void onProviderDisabled(String provider) {
			// Failure is reported only if the other listener has already seen its provider
			// disabled. This listener's own flag is cleared after the check.
			if(!secondaryEnabled){
				if (callback != null) {
					callback.onLocationFailed(null);
				}
			}
			primaryEnabled = false;
			Logger.log("last location 1 disabled--- >");
		}

		@Override
		public void onLocationChanged(Location location) {
			onLocation(location);
		}
	};
	LocationListener locationListener = new LocationListener() {
		@Override
		public void onStatusChanged(String provider, int status, Bundle extras) {
			
		}

		@Override
		public void onProviderEnabled(String provider) {
			Logger.log("last location enabled--- >"+provider);
		}

		@Override
		public void onProviderDisabled(String provider) {
			Logger.log("last location disabled--- >"+provider);
			if(!primaryEnabled){
				if (callback != null) {
					callback.onLocationFailed(null);
				}
			}
			secondaryEnabled = false;
		}
		@Override
		public void onLocationChanged(Location location) {
			Logger.log("last location success --- >"+location);
			onLocation(location);
		}
	};
	private void onLocation(Location location){
		processLocation(location, true);
	}
	private void processLocation(Location location, boolean needRemoveUpdate) {
		// Cancels the pending timeout first. A null location therefore reports nothing and leaves
		// updates registered.
		timeoutHandler.removeCallbacksAndMessages(null);
		if (location != null) {
			try {
				longitude = location.getLongitude();
				latitude = location.getLatitude();
				// At most one address is requested, so the loop reports once. For locality X in
				// area Y, the callback gets "X-Y".
				addresses = geocoder.getFromLocation(latitude, longitude, 1);
				if (addresses == null || addresses.isEmpty()) {
					if (callback != null) {
						// Failure carries the last city found earlier, or null if none was found.
						callback.onLocationFailed(lastCityName);
					}
					return;
				}
				for (int i = 0; i < addresses.size(); i++) {
					Address address = addresses.get(i);
					lastCityName = address.getLocality()+"-"+address.getAdminArea();
					if (callback != null) {
						callback.onLocationFound(lastCityName);
					}
				}
			} catch (IOException e) {
				if (callback != null) {
					callback.onLocationFailed(lastCityName);
				}
				e.printStackTrace();
			} finally{
				// Listeners are removed after any non-null fix, whether geocoding succeeded or
				// not.
				if(needRemoveUpdate){
					locationManager.removeUpdates(locationListener);
					locationManager.removeUpdates(providerStatusListener);
				}
			}
		}
	}
	/**
	 * Needs startLocating to have set locationManager first. The timeout catches anything this
	 * throws.
	 */
	private void stopUpdates(){
		locationManager.removeUpdates(locationListener);
		locationManager.removeUpdates(providerStatusListener);
	}
}
