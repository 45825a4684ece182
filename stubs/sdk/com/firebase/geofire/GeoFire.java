// Stand-in for GeoFire (geo queries over the Firebase Realtime Database), which can't be had here:
// locations are written to the database stand-in and indexed in this process, and a query reports
// the keys inside its radius as they enter, move and leave. Events come on the main thread.
package com.firebase.geofire;

import android.os.Handler;
import android.os.Looper;

import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class GeoFire {

    public interface CompletionListener {
        void onComplete(String key, DatabaseError error);
    }

    /** Locations by key, per database path. */
    private static final Map<DatabaseReference, Map<String, GeoLocation>> locations = new HashMap<>();
    private static final Map<DatabaseReference, List<GeoQuery>> queries = new HashMap<>();
    private static Handler mainHandler;

    private final DatabaseReference databaseReference;

    public GeoFire(DatabaseReference databaseReference) {
        this.databaseReference = databaseReference;
    }

    public void setLocation(final String key, GeoLocation location, final CompletionListener completionListener) {
        if (key == null) {
            throw new NullPointerException("Key must not be null");
        }
        Map<String, Object> value = new LinkedHashMap<>();
        // Writes only the l list; GeoFire also writes a g geohash and uses it as the priority that
        // its queries read.
        value.put("l", Arrays.asList(location.latitude, location.longitude));
        databaseReference.child(key).setValue(value, null);
        List<GeoQuery> active;
        synchronized (GeoFire.class) {
            // Queries learn only of locations set in this process, not of changes made in the
            // database.
            locationsOf(databaseReference).put(key, location);
            active = new ArrayList<>(queriesOf(databaseReference));
        }
        for (GeoQuery query : active) {
            query.locationChanged(key, location);
        }
        if (completionListener != null) {
            post(new Runnable() {
                @Override
                public void run() {
                    // Always reports success, without waiting for the write; GeoFire reports once
                    // the database write completes, with its error if it failed.
                    completionListener.onComplete(key, null);
                }
            });
        }
    }

    public GeoQuery queryAtLocation(GeoLocation center, double radius) {
        return new GeoQuery(this, center, radius);
    }

    void register(GeoQuery query) {
        synchronized (GeoFire.class) {
            queriesOf(databaseReference).add(query);
        }
    }

    void unregister(GeoQuery query) {
        synchronized (GeoFire.class) {
            queriesOf(databaseReference).remove(query);
        }
    }

    Map<String, GeoLocation> snapshot() {
        synchronized (GeoFire.class) {
            return new LinkedHashMap<>(locationsOf(databaseReference));
        }
    }

    static void post(Runnable runnable) {
        synchronized (GeoFire.class) {
            if (mainHandler == null) {
                mainHandler = new Handler(Looper.getMainLooper());
            }
        }
        mainHandler.post(runnable);
    }

    private static Map<String, GeoLocation> locationsOf(DatabaseReference ref) {
        Map<String, GeoLocation> map = locations.get(ref);
        if (map == null) {
            map = new LinkedHashMap<>();
            locations.put(ref, map);
        }
        return map;
    }

    private static List<GeoQuery> queriesOf(DatabaseReference ref) {
        List<GeoQuery> list = queries.get(ref);
        if (list == null) {
            list = new ArrayList<>();
            queries.put(ref, list);
        }
        return list;
    }
}
