// Part of the stand-in for Google Play services' location API (see LocationServices): receives fixes.
package com.google.android.gms.location;

public abstract class LocationCallback {

    public void onLocationResult(LocationResult result) {
    }
}
