/*
 * Receives batched fused-location updates sent through the PendingIntent from
 * LocationServiceNew.getPendingIntent and stores each acceptable fix. Intents that are null, carry
 * another action or hold no LocationResult are ignored.
 */
package com.ralmevex.android.Location;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.location.Location;
import android.util.Log;

import com.google.android.gms.location.LocationResult;
import com.ralmevex.android.util.LocationUtil;

import java.util.List;

public class LocationUpdatesBroadcastReceiver extends BroadcastReceiver {

    private static final String TAG = "LUBroadcastReceiver";

    /**
     * Must equal the action set in getPendingIntent, because the check below is an exact string
     * match.
     */
    static final String ACTION_PROCESS_UPDATES =
            "com.google.android.gms.location.sample.backgroundlocationupdates.action" +
                    ".PROCESS_UPDATES";

    @Override
    public void onReceive(Context context, Intent intent) {
        if (intent != null) {
            final String action = intent.getAction();
            if (ACTION_PROCESS_UPDATES.equals(action)) {
                LocationResult result = LocationResult.extractResult(intent);
                if (result != null) {
                    List<Location> locations = result.getLocations();
                    // Only the first fix is logged, which assumes the result holds at least one
                    // location.
                    Log.i(TAG, "Provider : " + (locations.get(0)).getProvider() + " Lat : "
                            + (locations.get(0)).getLatitude() + " Long : " + (locations.get(0)).getLongitude()
                            + " Accuracy :" + (locations.get(0)).getAccuracy());
                    // Each fix is filtered by LocationUtil.isBetterLocation and saved with the
                    // same arguments the service uses for plain tracking. No punch-state or speed
                    // check is applied here.
                    for (Location location : locations) {
                        if (LocationUtil.isBetterLocation(location, context)) {
                            LocationUtil.saveLocationRecord(location, context ,false, "0");
                        }
                    }

                }
            }
        }

    }

}
