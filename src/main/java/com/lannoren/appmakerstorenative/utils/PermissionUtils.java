/*
 * Checks a single runtime permission through ContextCompat, which also works on platforms that
 * grant permissions at install time.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.pm.PackageManager;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;

/**
 * Runtime permission checks; a missing activity has no permission.
 */
public final class PermissionUtils {

    private PermissionUtils() {
    }

    public static boolean hasPermission(@Nullable Activity activity, String permission) {
        // Denied and never-requested permissions both return false, so callers request before use.
        return activity != null
                && ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }
}
