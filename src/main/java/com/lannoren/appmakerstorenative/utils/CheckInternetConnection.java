/*
 * Reports connectivity from ConnectivityManager's active network and returns false at each step
 * where something is missing.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.support.annotation.Nullable;

/**
 * Whether the device has a connected network; a missing context counts as offline.
 */
public final class CheckInternetConnection {

    private CheckInternetConnection() {
    }

    public static boolean isConnected(@Nullable Context context) {
        if (context == null) {
            return false;
        }
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        // getSystemService may return null, and that case counts as offline too.
        if (manager == null) {
            return false;
        }
        NetworkInfo info = manager.getActiveNetworkInfo();
        // With no active network the info is null, and a network that is still connecting reports
        // false from isConnected.
        return info != null && info.isConnected();
    }
}
