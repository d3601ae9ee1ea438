package com.google.firebase.iid;

// Stand-in for the push service's client (Firebase needs Google's servers): the one call that
// fbIntentSerice makes. The token is made on this device, once per run of the app.

import java.util.UUID;

public class FirebaseInstanceId {

    private static final FirebaseInstanceId instance = new FirebaseInstanceId();

    private final String token = UUID.randomUUID().toString().replace("-", "");

    public static FirebaseInstanceId getInstance() {
        return instance;
    }

    /**
     * Never null, unlike Firebase, which gives null until a token exists.
     */
    public String getToken() {
        return token;
    }
}
