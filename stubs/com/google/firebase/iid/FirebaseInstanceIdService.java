/*
 * Stand-in for Firebase Instance ID (push tokens), which no registry serves here: a token made on
 * the device.
 */
package com.google.firebase.iid;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

/**
 * Base of the app's service told when the token changes; the token made here never changes, so
 * only the app's own call reaches onTokenRefresh.
 */
public class FirebaseInstanceIdService extends Service {

    public void onTokenRefresh() {
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
