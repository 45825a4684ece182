// Part of the stand-in for Google Play services' location API (see LocationServices): the fused provider as
// a connected GoogleApiClient reaches it.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.common.api.GoogleApiClient;

public class FusedLocationProviderApi {

    FusedLocationProviderApi() {
    }

    /** The device's last known fix; null when there is none. */
    public Location getLastLocation(GoogleApiClient client) {
        if (!client.isConnected()) {
            throw new IllegalStateException("GoogleApiClient is not connected yet.");
        }
        return LocationServices.lastLocation(client.getContext());
    }

    /**
     * Each fix is sent with the intent; it carries the fix as the platform's updates do, which
     * LocationResult.extractResult reads. A request with the same intent replaces the earlier one.
     */
    public void requestLocationUpdates(GoogleApiClient client, LocationRequest request, PendingIntent callbackIntent) {
        LocationManager manager = LocationServices.locationManager(client.getContext());
        manager.requestLocationUpdates(request.provider(manager), request.interval, 0, callbackIntent);
    }
}
