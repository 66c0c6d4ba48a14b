package com.lannoren.appmakerstorenative.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.util.Log;

import com.google.firebase.iid.FirebaseInstanceId;

/**
 * Asynchronously registers for GCM and updates the server.
 */
public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";

    public RegistrationIntentService() {
        super(TAG);
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        try {
            // In the (unlikely) event that multiple refresh operations occur simultaneously,
            // ensure that they are processed sequentially.
            synchronized (TAG) {
                // The token can be null before Firebase has issued one; it is still sent to the
                // server.
                String token = FirebaseInstanceId.getInstance().getToken();
                Log.i(TAG, "GCM Registration Token received");
                // save it
                if (DeviceRegister.registerWithServer(this, token)) {
                    DeviceRegister.storeRegistrationId(this, token);
                }
            }
        } catch (Exception e) {
            Log.d(TAG, "Failed to complete token refresh", e);
        }
    }
}
