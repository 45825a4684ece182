// Part of the stand-in for GeoFire, which can't be had here (see GeoFire).
package com.firebase.geofire;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The keys within {@code radius} kilometres of a centre. A listener first hears every key already
 * inside, then onGeoQueryReady, then each later change.
 */
public class GeoQuery {

    private final GeoFire geoFire;
    /**
     * Centre and radius are fixed here, while GeoFire's real query can change them through
     * setCenter and setRadius.
     */
    private final GeoLocation center;
    private final double radius;
    private final List<GeoQueryEventListener> listeners = new ArrayList<>();
    private final Set<String> inside = new HashSet<>();
    private boolean registered;

    GeoQuery(GeoFire geoFire, GeoLocation center, double radius) {
        this.geoFire = geoFire;
        this.center = center;
        this.radius = radius;
    }

    /**
     * This query never calls onGeoQueryError, which GeoFire's real query calls when the database
     * reports an error.
     */
    public synchronized void addGeoQueryEventListener(final GeoQueryEventListener listener) {
        if (listeners.contains(listener)) {
            throw new IllegalArgumentException("Added the same listener twice to a GeoQuery!");
        }
        listeners.add(listener);
        if (!registered) {
            registered = true;
            geoFire.register(this);
            for (Map.Entry<String, GeoLocation> entry : geoFire.snapshot().entrySet()) {
                if (contains(entry.getValue())) {
                    inside.add(entry.getKey());
                }
            }
        }
        for (final Map.Entry<String, GeoLocation> entry : geoFire.snapshot().entrySet()) {
            if (inside.contains(entry.getKey())) {
                GeoFire.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyEntered(entry.getKey(), entry.getValue());
                    }
                });
            }
        }
        GeoFire.post(new Runnable() {
            @Override
            public void run() {
                listener.onGeoQueryReady();
            }
        });
    }

    public synchronized void removeAllListeners() {
        listeners.clear();
        inside.clear();
        registered = false;
        geoFire.unregister(this);
    }

    synchronized void locationChanged(final String key, final GeoLocation location) {
        boolean wasInside = inside.contains(key);
        boolean isInside = contains(location);
        if (isInside) {
            inside.add(key);
        } else {
            inside.remove(key);
        }
        for (final GeoQueryEventListener listener : new ArrayList<>(listeners)) {
            if (isInside && !wasInside) {
                GeoFire.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyEntered(key, location);
                    }
                });
            } else if (isInside) {
                GeoFire.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyMoved(key, location);
                    }
                });
            } else if (wasInside) {
                GeoFire.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onKeyExited(key);
                    }
                });
            }
        }
    }

    private boolean contains(GeoLocation location) {
        return center.distanceTo(location) <= radius;
    }
}
