/*
 * A sticky, unbound service that listens to both the GPS and network providers and keeps only the
 * latest fix. onCreate clears the location repository and registers one listener per provider,
 * throttled to one minute and 10 m. It also records the last known fix if one exists. Every fix
 * goes through recordLocation, which reverse-geocodes it into a comma-joined address and then
 * overwrites the single stored LocationStore row by reusing its id. onDestroy unregisters both
 * listeners and broadcasts the ACTION_LOCATION_TRACKER_KILLED_MESSAGE action.
 */
package com.ralmevex.android.services;

import android.app.Service;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.IBinder;

import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.repository.LocationRepository;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.LocationService;
import com.ralmevex.android.domain.service.impl.LocationServiceImpl;
import com.ralmevex.android.util.Log;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationTracker extends Service {
	private static final String TAG = LocationTracker.class.getSimpleName();

	/**
	 * Minimum movement in metres; together with MIN_TIME_BW_UPDATES, it throttles how often each
	 * provider reports a fix.
	 */
	private static final long MIN_DISTANCE_CHANGE_FOR_UPDATES = 10; 

	/**
	 * 60000 ms, that is one minute, between provider updates.
	 */
	private static final long MIN_TIME_BW_UPDATES = 60000;

	private LocationManager locationManager;

	private static LocationService locationService = LocationServiceImpl.getInstance();

	/**
	 * Null when onCreate starts, so the GPS last-known lookup there runs whenever GPS is enabled.
	 */
	private Location location;

	private LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();

	boolean isGPSEnabled = false;

	boolean isNetworkEnabled = false;

	boolean canGetLocation = false;

	private LocationRepository locationRepository = LocationRepository.getInstance();

    /**
     * Receives GPS fixes; each fix replaces the stored location through recordLocation.
     */
    private LocationListener gpslocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            Log.d(TAG, "About to record gps location update");
            recordLocation(location);
        }
        public void onProviderDisabled(String provider) {
            Log.d(TAG, provider + " disabled");
        }
        public void onProviderEnabled(String provider) {
            Log.d(TAG, provider + " enabled");
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

    private LocationListener nwlocationListener = new LocationListener() {
        public void onLocationChanged(Location location) {
            recordLocation(location);
        }
        public void onProviderDisabled(String provider) {
            Log.d(TAG, provider + " disabled");
        }
        public void onProviderEnabled(String provider) {
            Log.d(TAG, provider + " enabled");
        }
        public void onStatusChanged(String provider, int status, Bundle extras) {
        }
    };

	@Override
	public IBinder onBind(Intent arg0) {
		return null;
	}

	@Override
	public void onCreate() {
		super.onCreate();
		Log.d(TAG, "Location Tracking Service being created");
		// Clears locationRepository before any listener is registered, so no row from an earlier
		// run survives the restart.
		locationRepository.deleteAll();
		try {
			locationManager = (LocationManager) getSystemService(LOCATION_SERVICE);

            // Registration happens before the enabled checks, so a currently disabled provider is
            // still listened to. A SecurityException from missing location permission lands in the
            // catch below; if it happens at the GPS call, the network listener is never
            // registered.
            locationManager.requestLocationUpdates(
                    LocationManager.GPS_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, gpslocationListener);
            locationManager.requestLocationUpdates(
                    LocationManager.NETWORK_PROVIDER,
                    MIN_TIME_BW_UPDATES,
                    MIN_DISTANCE_CHANGE_FOR_UPDATES, nwlocationListener);

            isGPSEnabled = locationManager
					.isProviderEnabled(LocationManager.GPS_PROVIDER);

			isNetworkEnabled = locationManager
					.isProviderEnabled(LocationManager.NETWORK_PROVIDER);

			if (!isGPSEnabled && !isNetworkEnabled) {
			}
			else {
				this.canGetLocation = true;
				// With both providers on, only the GPS last-known fix is recorded at startup. The
				// network fix is read only when GPS is off.
				if (isGPSEnabled && location == null) {
					Log.d("GPS Enabled", "GPS Enabled");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.GPS_PROVIDER);
						if (location != null) {
							recordLocation(location);
						}
					}
				}
				if (isNetworkEnabled && !isGPSEnabled) {
					Log.d("Network", "Network");
					if (locationManager != null) {
						location = locationManager
								.getLastKnownLocation(LocationManager.NETWORK_PROVIDER);
						if (location != null) {
							recordLocation(location);
						}
					}
				}
			}
		} catch (Exception e) {
			Log.e(TAG, "Location listener registration failed:", e);
		}
	}

	/**
	 * Both dates on the entity come from the device clock at recording time, not from the fix's
	 * own getTime.
	 */
	protected void recordLocation(Location location) {
		String address;

		// This clears locationRepository on every fix; the fix itself is written through
		// locationStoreRepository below.
		locationRepository.deleteAll();

		double latitude = location.getLatitude();
		double longitude = location.getLongitude();
		String provider = location.getProvider();
		Date locationDate = new Date();

		Log.d(TAG, "Recording Location as:" + latitude + "," + longitude + "," + provider);
		try {
			Geocoder geocoder = new Geocoder(this, Locale.getDefault());

			// Asks for at most one address. getFromLocation can throw IOException, for example
			// when the geocoding backend cannot be reached, and the catch then stores a
			// placeholder text instead.
			List<Address> addresses = geocoder.getFromLocation(latitude, longitude, 1);
			StringBuilder str = new StringBuilder();
			Log.d(TAG, "Determining Address");
			if (addresses != null && addresses.size() > 0) {
				Address obj = addresses.get(0);
				str.append(obj.getThoroughfare()).append(",");
				str.append(obj.getLocality()).append(",");
				str.append(obj.getAdminArea()).append(",");
				str.append(obj.getCountryName());
			}
			address = str.toString();
			Log.d(TAG, "Current Location Address :" +address);
			// Fields the geocoder leaves null are appended as "null,". For example,
			// "null,CityA,StateB,CountryC" becomes "CityA,StateB,CountryC".
			if(address.contains("null,")) {
				address = address.replaceAll("null,", "");
			}
		} catch (IOException e) {
			Log.e(TAG, "Current Location Address determination failed:", e);
			address = "Address could not be determined";
		}

		// An empty or null result list leaves the builder empty, so the same placeholder as a
		// geocoder failure is used.
		if(address.equals("")) {
			address = "Address could not be determined";
		}

		// Copying the last row's id makes saveOrUpdate overwrite that row, keeping one current
		// location rather than a history. With no previous row, the id stays unset.
		LocationStore lastLocationStored = locationStoreRepository.getLastRowLocation();
		LocationStore locationStore = new LocationStore();

		if(lastLocationStored != null) {
			locationStore.setId(lastLocationStored.getId());
		}
		locationStore.setAddress(address);
		locationStore.setLatitude(latitude);
		locationStore.setLongitude(longitude);
		locationStore.setCreatedDate(new Date());
		locationStore.setLocationDateTime(locationDate);
		locationStore.setProvider(provider);
		locationStore.setDirty(true);

		locationStoreRepository.saveOrUpdate(locationStore);

	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		Log.d(TAG, "Location Tracking Service being destroyed");
		try {
            // Both removals share one try and every exception is ignored. So a locationManager
            // that was never assigned, which gives a NullPointerException, still lets the
            // broadcast below go out.
            locationManager.removeUpdates(gpslocationListener);
            locationManager.removeUpdates(nwlocationListener);
        }catch(Exception e) { }
		// The broadcast carries only an action and is sent on every destruction, so any receiver
		// registered for that action hears about it.
		Intent intent = new Intent();
		intent.setAction("com.ralmevex.mobile.ACTION_LOCATION_TRACKER_KILLED_MESSAGE");
		sendBroadcast(intent);
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// START_STICKY asks the system to recreate the service after killing it, possibly with a
		// null intent; the intent is not read here.
		return START_STICKY;
	}

}
