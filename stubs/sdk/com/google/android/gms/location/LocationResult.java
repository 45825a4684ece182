// Part of the stand-in for Google Play services' location API (see LocationServices): the fixes of one update.
package com.google.android.gms.location;

import android.content.Intent;
import android.location.Location;
import android.location.LocationManager;

import java.util.Collections;
import java.util.List;

public final class LocationResult {

    private final List<Location> locations;

    LocationResult(List<Location> locations) {
        this.locations = locations;
    }

    public List<Location> getLocations() {
        return locations;
    }

    /** The fix an update intent carries (the platform's extra, see FusedLocationProviderApi); null for another intent. */
    public static LocationResult extractResult(Intent intent) {
        Location location = intent.getParcelableExtra(LocationManager.KEY_LOCATION_CHANGED);
        return location != null ? new LocationResult(Collections.singletonList(location)) : null;
    }
}
