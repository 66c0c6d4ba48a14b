/*
 * Stand-in for Firebase Instance ID (push tokens), which no registry serves here: a token made on
 * the device.
 */
package com.google.firebase.iid;

import java.util.UUID;

/**
 * The app's instance: one token, made from a random UUID the first time it is asked for and kept
 * for the life of the process.
 */
public class FirebaseInstanceId {

    private static final FirebaseInstanceId INSTANCE = new FirebaseInstanceId();

    private String mToken;

    private FirebaseInstanceId() {
    }

    public static FirebaseInstanceId getInstance() {
        return INSTANCE;
    }

    public synchronized String getToken() {
        if (mToken == null) {
            // Never null, unlike the real getToken.
            mToken = UUID.randomUUID().toString();
        }
        return mToken;
    }
}
