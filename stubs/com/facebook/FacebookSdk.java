/*
 * Stand-in for the Facebook SDK (com.facebook), a sign-in service that cannot be reached here:
 * keeps the app id and whether the SDK was initialized. The sign-in itself is in LoginManager.
 */
package com.facebook;

import android.content.Context;

public final class FacebookSdk {

    private static String sApplicationId;
    private static boolean sInitialized;

    private FacebookSdk() {
    }

    public static synchronized void setApplicationId(String applicationId) {
        sApplicationId = applicationId;
    }

    public static synchronized void sdkInitialize(Context context) {
        // Without an app id this stays uninitialized; the SDK throws instead.
        sInitialized = sApplicationId != null;
    }

    public static synchronized boolean isInitialized() {
        return sInitialized;
    }
}
