// Part of the stand-in for Google Play services' location API (see LocationServices): how often and how
// precisely fixes are wanted. High accuracy asks for the platform's GPS provider, any other for its
// network provider; a high-accuracy request is answered by the network provider while GPS is off.
package com.google.android.gms.location;

import android.location.LocationManager;

public class LocationRequest {

    public static final int PRIORITY_HIGH_ACCURACY = 100;
    private static final int PRIORITY_BALANCED_POWER_ACCURACY = 102;

    int priority = PRIORITY_BALANCED_POWER_ACCURACY;
    long interval = 60 * 60 * 1000;
    long fastestInterval = 10 * 60 * 1000;
    long expirationDuration = Long.MAX_VALUE;
    int numUpdates = Integer.MAX_VALUE;

    public static LocationRequest create() {
        return new LocationRequest();
    }

    public LocationRequest setPriority(int priority) {
        this.priority = priority;
        return this;
    }

    public LocationRequest setInterval(long millis) {
        interval = millis;
        return this;
    }

    public LocationRequest setFastestInterval(long millis) {
        fastestInterval = millis;
        return this;
    }

    /** Fixes are handed on as they come, never held back to be batched, so any wait is kept. */
    public LocationRequest setMaxWaitTime(long millis) {
        return this;
    }

    public LocationRequest setNumUpdates(int numUpdates) {
        this.numUpdates = numUpdates;
        return this;
    }

    public LocationRequest setExpirationDuration(long millis) {
        expirationDuration = millis;
        return this;
    }

    String provider() {
        return priority == PRIORITY_HIGH_ACCURACY ? LocationManager.GPS_PROVIDER : LocationManager.NETWORK_PROVIDER;
    }

    /** The provider that answers the request on this device. */
    String provider(LocationManager manager) {
        return manager.isProviderEnabled(provider()) ? provider() : LocationManager.NETWORK_PROVIDER;
    }
}
