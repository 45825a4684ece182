// Part of the stand-in for Google Play services' location API (see LocationServices): whether the device's
// location settings let the requests be served, checked against the platform's providers.
package com.google.android.gms.location;

import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.location.LocationManager;
import android.provider.Settings;

import com.google.android.gms.common.api.GoogleApiClient;
import com.google.android.gms.common.api.PendingResult;
import com.google.android.gms.common.api.Status;

public class SettingsApi {

    SettingsApi() {
    }

    /**
     * SUCCESS when every request's provider is on; RESOLUTION_REQUIRED, resolved on the location settings
     * screen, when one is off; SETTINGS_CHANGE_UNAVAILABLE when the device has no such provider.
     */
    public PendingResult<LocationSettingsResult> checkLocationSettings(GoogleApiClient client, LocationSettingsRequest request) {
        Context context = client.getContext();
        LocationManager manager = LocationServices.locationManager(context);
        Status status = new Status(LocationSettingsStatusCodes.SUCCESS);
        for (LocationRequest locationRequest : request.requests) {
            String provider = locationRequest.provider();
            if (!manager.getAllProviders().contains(provider)) {
                status = new Status(LocationSettingsStatusCodes.SETTINGS_CHANGE_UNAVAILABLE);
                break;
            }
            if (!manager.isProviderEnabled(provider)) {
                status = new Status(LocationSettingsStatusCodes.RESOLUTION_REQUIRED, null, PendingIntent.getActivity(context, 0,
                        new Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS), PendingIntent.FLAG_IMMUTABLE));
            }
        }
        return new PendingResult<>(new LocationSettingsResult(status));
    }
}
