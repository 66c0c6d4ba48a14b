/*
 * Opens the one private SharedPreferences file under FILE_NAME that app code shares.
 */
package com.lannoren.appmakerstorenative.gcm;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * The app's own preferences file.
 */
public class Prefs {

    private static final String FILE_NAME = "prefs";

    public static SharedPreferences get(Context context) {
        // MODE_PRIVATE restricts the file to this app, and renaming FILE_NAME would leave saved
        // values behind.
        return context.getSharedPreferences(FILE_NAME, Context.MODE_PRIVATE);
    }
}
