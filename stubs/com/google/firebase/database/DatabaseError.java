// Stand-in for Firebase Realtime Database's error (not served by any registry here); the in-memory
// database never raises one.
package com.google.firebase.database;

public class DatabaseError {
    private final String message;

    public DatabaseError(String message) {
        this.message = message;
    }

    public String getMessage() {
        return message;
    }
}
