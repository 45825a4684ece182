// Part of the stand-in for Google Play services' location API (see LocationServices): SettingsApi's answer.
package com.google.android.gms.location;

import com.google.android.gms.common.api.Result;
import com.google.android.gms.common.api.Status;

public final class LocationSettingsResult implements Result {

    private final Status status;

    LocationSettingsResult(Status status) {
        this.status = status;
    }

    @Override
    public Status getStatus() {
        return status;
    }

    /** The app reads nothing of the states. */
    public LocationSettingsStates getLocationSettingsStates() {
        return new LocationSettingsStates();
    }
}
