package com.lannoren.appmakerstorenative.gcm;

import android.content.Intent;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service to handle instance id.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // Any failure to start the service is swallowed, and that refresh is then skipped.
        try {
            startService(new Intent(this, RegistrationIntentService.class));
        } catch (Exception e) {
        }
    }
}
