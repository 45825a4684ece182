/*
 * Location helpers that reverse-geocode coordinates into address text, decide whether a new fix
 * beats the last saved one, persist fixes and request one-off fixes. The last saved fix's time,
 * coordinates, provider and accuracy live in default shared preferences. saveLocationRecord writes
 * them through writeToLocationSharedPrefs and isBetterLocation reads them back, so filtering only
 * sees fixes saved through this class. saveLocationRecord also stores a LocationStore row through
 * the shared repository, geocoding its address first. Single fixes come either from
 * LocationManager's GPS provider or from the fused provider client with a one-update request.
 */
package com.ralmevex.android.util;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.v4.app.ActivityCompat;

import com.google.android.gms.location.FusedLocationProviderClient;
import com.google.android.gms.location.LocationCallback;
import com.google.android.gms.location.LocationRequest;
import com.google.android.gms.location.LocationServices;
import com.ralmevex.android.domain.model.LocationStore;
import com.ralmevex.android.domain.repository.LocationStoreRepository;
import com.ralmevex.android.domain.service.AnyTaskListener;
import com.ralmevex.mobile.ApplicationContext;

import java.io.IOException;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class LocationUtil {

    private static String TAG = LocationUtil.class.getSimpleName();

    /**
     * Shared repository that saveLocationRecord writes each fix to.
     */
    private static LocationStoreRepository locationStoreRepository = LocationStoreRepository.getInstance();

    /**
     * Reverse-geocodes the store's coordinates into one string: the first result's address lines
     * are joined, every "null," is removed, and an empty result or an IOException becomes "Address
     * could not be determined".
     */
    public static String getCoordinateAddress(LocationStore locationStore) {
        String addresssPlase;
        List<Address> addresses = null;
        // Uses the application context, so it works from any caller, and the device locale for the
        // address language.
        Geocoder geocoder = new Geocoder(ApplicationContext.getContext(), Locale.getDefault());
        try {
            // Asks for at most one result; an IOException from the lookup goes to the fallback
            // text below.
            addresses = geocoder.getFromLocation(locationStore.getLatitude(), locationStore.getLongitude(), 1);
            StringBuilder sb = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getMaxAddressLineIndex() >= 0) {
                    // getMaxAddressLineIndex is inclusive, hence <=. Lines are appended with no
                    // separator, so lines "A" and "B" give "AB".
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i));
                    }
                }
            }
            addresssPlase = sb.toString();
            // Removes every "null," substring, so "null,Main St" becomes "Main St"; replaceAll
            // takes a regex, but this pattern has no special characters.
            if (addresssPlase.contains("null,")) {
                addresssPlase = addresssPlase.replaceAll("null,", "");
            }
        } catch (IOException e) {
            addresssPlase = "Address could not be determined";
        }
        return addresssPlase.equals("") || addresssPlase == null ? "Address could not be determined" : addresssPlase;
    }

    /**
     * Decides whether a new fix should replace the last saved one. With no saved time (0) it is
     * always accepted. A fix more than two minutes newer wins, and one more than two minutes older
     * loses. Within that window, accuracy decides: a smaller radius wins, a newer fix that is no
     * less accurate wins, and a newer fix from the same provider wins unless its radius is more
     * than 200 worse.
     */
    public static boolean isBetterLocation(Location location, Context context) {
        boolean isBetter = true;
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        long lastLocationUpdateTime = preferences.getLong("LAST_LOCATION_UPDATE_TIME", 0);
        double lastLat = preferences.getFloat("LOCATION_UPDATE_LAT", 0);
        double lastLng = preferences.getFloat("LOCATION_UPDATE_LNG", 0);
        // The defaults match an empty store, so a first run reads time 0 and takes the early
        // accept below.
        String lastProvider = preferences.getString("LAST_LOCATION_UPDATE_PROVIDER", "");
        double lastAccuracy = preferences.getFloat("LOCATION_UPDATE_ACCURACY", 0);

        if (lastLocationUpdateTime == 0) {
            return isBetter;
        }
        // 2 * 60 * 1000 is two minutes in milliseconds: a fix 150000 ms after the saved one is
        // significantly newer, while one 90000 ms after falls through to the accuracy checks.
        boolean isSignificantlyNewer = location.getTime() - lastLocationUpdateTime > 2 * 60 * 1000;
        boolean isSignificantlyOlder = location.getTime() - lastLocationUpdateTime < -2 * 60 * 1000;
        boolean isNewer = location.getTime() - lastLocationUpdateTime > 0;

        if (isSignificantlyNewer) {
            isBetter = true;
        } else if (isSignificantlyOlder) {
            isBetter = false;
        } else {
            // Accuracy is a radius, so a positive delta means worse. Truncation to int hides small
            // differences: 10.6 against a saved 10.0 gives delta 0, neither more nor less
            // accurate.
            int accuracyDelta = (int) (location.getAccuracy() - lastAccuracy);
            boolean isLessAccurate = accuracyDelta > 0;
            boolean isMoreAccurate = accuracyDelta < 0;
            boolean isSignificantlyLessAccurate = accuracyDelta > 200;

            // Compares the saved provider name, which reads as "" when none was stored, with the
            // new fix's provider.
            boolean isFromSameProvider = isSameProvider(lastProvider, location.getProvider());

            if (isMoreAccurate) {
                isBetter = true;
            } else if (isNewer && !isLessAccurate) {
                isBetter = true;
            } else if (isNewer && !isSignificantlyLessAccurate && isFromSameProvider) {
                isBetter = true;
            } else {
                isBetter = false;
            }

        }
        return isBetter;
    }

    /**
     * Null-aware equality: two nulls match, but null against a name does not.
     */
    private static boolean isSameProvider(String provider1, String provider2) {
        if (provider1 == null) {
            return provider2 == null;
        }
        return provider1.equals(provider2);
    }

    /**
     * Stores the baseline that later isBetterLocation calls compare against. Doubles are narrowed
     * to float for SharedPreferences, which keeps about seven significant digits.
     */
    public static void writeToLocationSharedPrefs(Context context, long locationTime, double latitude, double longitude, String provider, double accuracy) {
        SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(context);
        SharedPreferences.Editor editor = preferences.edit();
        editor.putLong("LAST_LOCATION_UPDATE_TIME", locationTime);
        editor.putFloat("LOCATION_UPDATE_LAT", (float) latitude);
        editor.putFloat("LOCATION_UPDATE_LNG", (float) longitude);
        editor.putString("LAST_LOCATION_UPDATE_PROVIDER", provider);
        editor.putFloat("LOCATION_UPDATE_ACCURACY", (float) accuracy);
        // commit writes synchronously, so the values are persisted before the method returns.
        editor.commit();
    }

    /**
     * Persists a fix: builds a LocationStore with coordinates, fix time, creation time, provider,
     * battery level, a minutes value from DateUtil and the geocoded address, then saves it through
     * the repository. It then records the fix as the isBetterLocation baseline and writes a log
     * line.
     */
    public static void saveLocationRecord(Location location, Context context, boolean isEndLocation, String locType) {
        Log.d(TAG, "Saving Location update provider:" + location.getProvider() + " lat:" + location.getLatitude() + " long:" + location.getLongitude());
        LocationStore locationStore = new LocationStore();
        locationStore.setLatitude(location.getLatitude());
        locationStore.setLongitude(location.getLongitude());
        locationStore.setCreatedDate(new Date());
        locationStore.setLocationDateTime(new Date(location.getTime()));
        locationStore.setProvider(location.getProvider());
        locationStore.setDirty(true);
        locationStore.setBatteryPercentage(CommonUtil.getBatteryPercentage());
        locationStore.setLocationTimeInMin(DateUtil.scheduleDisplayTimeinMin(new Date(location.getTime())));
        // getCoordinateAddress geocodes synchronously, so this call waits for the lookup before
        // saving.
        String addressToSave = getCoordinateAddress(locationStore);
        locationStore.setAddress(!addressToSave.equals("") ? addressToSave : "Address could not be determined");
        if (isEndLocation) {
            // An end location is stored as the value 3; other fixes keep the store's default.
            locationStore.setEndLocation(3);
            Log.d(TAG, "--endlocation");
        }
        locationStore.setLocType(locType);
        Log.d(TAG, "---" + locationStore.toKeyValuePair());
        locationStoreRepository.saveOrUpdate(locationStore);
        // Accuracy is taken from the raw Location because the store is not given one. The saved
        // time is the fix time, not the save time.
        writeToLocationSharedPrefs(context, locationStore.getLocationDateTime().getTime(), locationStore.getLatitude(), locationStore.getLongitude(), locationStore.getProvider(), location.getAccuracy());
        CommonUtil.writeLogToFile("Location Save :" + "id:" + locationStore.getId() + "log :" + locationStore.getLongitude() + "lat:" + locationStore.getLatitude() + "LOCType" + locType);

    }

    /**
     * Registers a GPS listener with a 1000 ms interval and no minimum distance; the first fix is
     * passed to taskListener and the listener is then removed. When neither location permission is granted, nothing is registered
     * and taskListener is never called.
     */
    public static void requestSingleLocationUpdate(Context context, final AnyTaskListener<Location> taskListener) {
        LocationListener listener;
        int iteration = 0;
        final int[] count = new int[]{iteration};
        // Final so the anonymous listener can unregister itself through it.
        final LocationManager mLocationManager = (LocationManager) context.getSystemService(Context.LOCATION_SERVICE);
        listener = new LocationListener() {
            @Override
            public void onLocationChanged(Location location) {
                Log.d(TAG, "Got single Location update provider:" + location.getProvider() + " lat:" + location.getLatitude() + " long:" + location.getLongitude());
                if (location != null) {
                    taskListener.onPostTask(location);
                }
                count[0]++;
                // This call makes the request one-shot; until it runs, GPS updates would keep
                // arriving about every second.
                mLocationManager.removeUpdates(this);
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {

            }

            @Override
            public void onProviderEnabled(String provider) {

            }

            @Override
            public void onProviderDisabled(String provider) {

            }
        };
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                == PackageManager.PERMISSION_GRANTED) || (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) == PackageManager.PERMISSION_GRANTED)) {
            mLocationManager.requestLocationUpdates(LocationManager.GPS_PROVIDER, 1000L, 0.0F, listener);
        }
    }

    /**
     * Asks the fused provider for one high-accuracy fix, delivered to callback, with a fastest
     * interval of 5000 ms and expiry after 60000 ms if none arrives. Without either location
     * permission it instead prompts for both with request code 273 and requests no fix. In that
     * case context must be an Activity, or the cast throws ClassCastException.
     */
    public static void getSingleLocUpdate(Context context, LocationCallback callback) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setExpirationDuration(60000L);
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 273);
        } else {
            // A null Looper makes the client deliver callbacks on the calling thread's looper.
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, callback, null);
        }
    }

    /**
     * Builds the same request as getSingleLocUpdate, including high-accuracy priority, with the
     * same permission handling.
     */
    public static void getSingleLocUpdateFromNetwork(Context context, LocationCallback callback) {
        LocationRequest mLocationRequest = new LocationRequest();
        mLocationRequest.setFastestInterval(5000L);
        mLocationRequest.setNumUpdates(1);
        mLocationRequest.setPriority(LocationRequest.PRIORITY_HIGH_ACCURACY);
        mLocationRequest.setExpirationDuration(60000L);
        FusedLocationProviderClient mFusedLocationClient = LocationServices.getFusedLocationProviderClient(context);
        if ((ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_FINE_LOCATION)
                != PackageManager.PERMISSION_GRANTED) && (ActivityCompat.checkSelfPermission(context, Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED)) {
            ActivityCompat.requestPermissions((Activity) context, new String[]{Manifest.permission.ACCESS_FINE_LOCATION, Manifest.permission.ACCESS_COARSE_LOCATION}, 273);
        } else {
            mFusedLocationClient.requestLocationUpdates(mLocationRequest, callback, null);
        }
    }

    /**
     * Builds a URL for the two points through Constants and returns the distance HttpConnector
     * reports for it.
     */
    public static double getGoogleDistance(LocationStore source, LocationStore destination) {
        String url = Constants.getDistanceBetweenCoordinates(source, destination);
        double distanceDouble = new HttpConnector().getDistanceFromGoogle(url);
        return distanceDouble;
    }

    /**
     * Same geocoding and clean-up as getCoordinateAddress, taking raw coordinates instead of a
     * LocationStore.
     */
    public static String getAddress(double lat, double longitude) {
        String addresssPlase;
        List<Address> addresses = null;
        Geocoder geocoder = new Geocoder(ApplicationContext.getContext(), Locale.getDefault());
        try {
            addresses = geocoder.getFromLocation(lat, longitude, 1);
            StringBuilder sb = new StringBuilder();
            if (addresses.size() > 0) {
                Address address = addresses.get(0);
                if (address.getMaxAddressLineIndex() >= 0) {
                    for (int i = 0; i <= address.getMaxAddressLineIndex(); i++) {
                        sb.append(address.getAddressLine(i));
                    }
                }
            }
            addresssPlase = sb.toString();
            if (addresssPlase.contains("null,")) {
                addresssPlase = addresssPlase.replaceAll("null,", "");
            }
        } catch (IOException e) {
            addresssPlase = "Address could not be determined";
        }
        return addresssPlase.equals("") || addresssPlase == null ? "Address could not be determined" : addresssPlase;
    }
}
