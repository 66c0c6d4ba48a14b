package com.lannoren.appmakerstorenative.gcm;

import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceIdService;

/**
 * Service to handle instance id.
 */
public class MyInstanceIDListenerService extends FirebaseInstanceIdService {

    @Override
    public void onTokenRefresh() {
        // A failure to start the service is logged, and that refresh is then skipped.
        try {
            startService(new Intent(this, RegistrationIntentService.class));
        } catch (Exception e) {
            Log.w("MyInstanceIDListener", "Token refresh not registered", e);
        }
    }
}
