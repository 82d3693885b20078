// Stand-in for Firebase Authentication: no sign-in service here; the signed-in player is the e-mail
// in the system property ethgift.email (default player@example.com).
package com.google.firebase.auth;

public class FirebaseAuth {
    private static final FirebaseAuth INSTANCE = new FirebaseAuth();

    public static FirebaseAuth getInstance() {
        return INSTANCE;
    }

    public FirebaseUser getCurrentUser() {
        return new FirebaseUser(System.getProperty("ethgift.email", "player@example.com"));
    }
}
