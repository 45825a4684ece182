// Part of the stand-in for Google Play services' location API (see LocationServices): the states a settings
// check found; the app reads none of them.
package com.google.android.gms.location;

public final class LocationSettingsStates {

    LocationSettingsStates() {
    }
}
