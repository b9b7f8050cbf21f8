// Stand-in for a Firebase Realtime Database error (see FirebaseDatabase); this stand-in raises none.
package com.google.firebase.database;

public class DatabaseError {
    public String getMessage() {
        return "";
    }
}
