// Part of the stand-in for Google Play services' location API (see LocationServices): the fused provider's
// client, taking its fixes from the platform's LocationManager.
package com.google.android.gms.location;

import android.content.Context;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.tasks.Task;

import java.util.Collections;

public class FusedLocationProviderClient {

    private final Context context;

    FusedLocationProviderClient(Context context) {
        this.context = context;
    }

    /** The device's last known fix, null when there is none. */
    public Task<Location> getLastLocation() {
        return new Task<>(LocationServices.lastLocation(context));
    }

    /**
     * Hands each fix to the callback on the looper (the calling thread's when null), no sooner than the
     * request's fastest interval after the one before, until its number of updates or its expiration.
     */
    public void requestLocationUpdates(final LocationRequest request, final LocationCallback callback, Looper looper) {
        final LocationManager manager = LocationServices.locationManager(context);
        if (looper == null) {
            looper = Looper.myLooper();
        }
        final LocationListener listener = new LocationListener() {
            private int delivered;
            private long lastTime;

            @Override
            public void onLocationChanged(Location location) {
                if (delivered > 0 && location.getTime() - lastTime < request.fastestInterval) {
                    return;
                }
                delivered++;
                lastTime = location.getTime();
                if (delivered >= request.numUpdates) {
                    manager.removeUpdates(this);
                }
                callback.onLocationResult(new LocationResult(Collections.singletonList(location)));
            }

            @Override
            public void onStatusChanged(String provider, int status, Bundle extras) {
            }

            @Override
            public void onProviderEnabled(String provider) {
            }

            @Override
            public void onProviderDisabled(String provider) {
            }
        };
        manager.requestLocationUpdates(request.provider(manager), request.interval, 0, listener, looper);
        if (request.expirationDuration < Long.MAX_VALUE) {
            new Handler(looper).postDelayed(new Runnable() {
                @Override
                public void run() {
                    manager.removeUpdates(listener);
                }
            }, request.expirationDuration);
        }
    }
}
