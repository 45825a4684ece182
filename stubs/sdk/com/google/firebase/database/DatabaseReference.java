// Part of the stand-in for the Firebase Realtime Database client, which can't be had here (see
// FirebaseDatabase).
package com.google.firebase.database;

import android.os.Handler;
import android.os.Looper;

/**
 * A path in the database, such as "" for the root or "/punchinLocation".
 */
public class DatabaseReference {

    public interface CompletionListener {
        void onComplete(DatabaseError error, DatabaseReference ref);
    }

    private final FirebaseDatabase database;
    private final String path;

    DatabaseReference(FirebaseDatabase database, String path) {
        this.database = database;
        this.path = path;
    }

    public DatabaseReference child(String pathString) {
        StringBuilder child = new StringBuilder(path);
        for (String part : pathString.split("/")) {
            if (part.length() > 0) {
                child.append('/').append(part);
            }
        }
        return new DatabaseReference(database, child.toString());
    }

    /**
     * The last part of the path; null for the root.
     */
    public String getKey() {
        return path.length() == 0 ? null : path.substring(path.lastIndexOf('/') + 1);
    }

    /**
     * Stores the value at this path (null removes it) and reports on the main thread.
     */
    public void setValue(Object value, final CompletionListener listener) {
        synchronized (database.values) {
            if (value == null) {
                database.values.remove(path);
            } else {
                database.values.put(path, value);
            }
        }
        if (listener != null) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    listener.onComplete(null, DatabaseReference.this);
                }
            });
        }
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof DatabaseReference && ((DatabaseReference) o).database == database
                && ((DatabaseReference) o).path.equals(path);
    }

    @Override
    public int hashCode() {
        return path.hashCode();
    }

    @Override
    public String toString() {
        return path.length() == 0 ? "/" : path;
    }
}
