// Part of the stand-in for Google Play services' location API (see LocationServices): the settings check's
// status codes, beside the common ones (SUCCESS, RESOLUTION_REQUIRED) of the real play-services-basement.
package com.google.android.gms.location;

import com.google.android.gms.common.api.CommonStatusCodes;

public final class LocationSettingsStatusCodes extends CommonStatusCodes {

    public static final int SETTINGS_CHANGE_UNAVAILABLE = 8502;

    private LocationSettingsStatusCodes() {
    }
}
