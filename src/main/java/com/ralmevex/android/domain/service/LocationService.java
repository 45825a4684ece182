/*
 * Contract for uploading a Location and fetching an existing one.
 */
package com.ralmevex.android.domain.service;

import com.ralmevex.android.domain.model.Location;

public interface LocationService {

    /**
     * Interface fields, implicitly public static final ints, set to 11 and 12.
     */
    int MY_PERMISSION_ACCESS_COARSE_LOCATION = 11;
    int MY_PERMISSION_ACCESS_FINE_LOCATION = 12;

    void saveToServer(Location location);

    Location getIfExists();
}
