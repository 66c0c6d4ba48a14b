package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.provider.Settings;
import android.support.annotation.Nullable;

/**
 * The device's Android id, which identifies an anonymous user to the backend.
 */
public final class AndroidIdDeviceParameter {

    private AndroidIdDeviceParameter() {
    }

    @Nullable
    public static String generateAndroidId(Context context) {
        // May be null; callers must handle an anonymous user without an id.
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }
}
