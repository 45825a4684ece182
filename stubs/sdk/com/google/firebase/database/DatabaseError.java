// Part of the stand-in for the Firebase Realtime Database client, which can't be had here (see
// FirebaseDatabase). The database in this process does not fail, so nothing makes one yet.
package com.google.firebase.database;

public class DatabaseError {

    private final int code;
    private final String message;

    private DatabaseError(int code, String message) {
        this.code = code;
        this.message = message;
    }

    public int getCode() {
        return code;
    }

    public String getMessage() {
        return message;
    }

    @Override
    public String toString() {
        return "DatabaseError: " + message;
    }
}
