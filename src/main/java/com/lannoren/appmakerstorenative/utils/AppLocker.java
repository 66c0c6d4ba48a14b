/*
 * Remembers whether the app is locked, both in Prefs and in a static cache, and hands out the lock
 * screen fragment when it is.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.support.v4.app.Fragment;

import com.lannoren.appmakerstorenative.fragments.AppLockedFragment;
import com.lannoren.appmakerstorenative.gcm.Prefs;

public class AppLocker {
    /**
     * Null until first read or set; once it holds a value, the preferences are no longer
     * consulted.
     */
    private static Boolean mIsAppLocked;
    public static final String APP_LOCKED = "app_locked";

    public static void lockApp(Context context) {
        mIsAppLocked = true;

        // A null context updates only the in-memory flag, not the stored one.
        if (context != null) {
            Prefs.get(context).edit()
                    .putBoolean(APP_LOCKED, true)
                    .apply();
        }
    }

    public static Fragment checkIfAppLockedAndGetLockFragment(Context context) {
        Fragment appLockedFragment = null;

        // Returns the lock fragment when locked and null otherwise. With no cached value and a
        // null context it also returns null, without caching anything.
        if (mIsAppLocked != null) {
            if (mIsAppLocked) {
                return AppLockedFragment.newInstance();
            }
        } else {
            if (context != null) {
                mIsAppLocked = Prefs.get(context).getBoolean(APP_LOCKED, false);

                if (mIsAppLocked) {
                    return AppLockedFragment.newInstance();
                }
            }
        }

        return appLockedFragment;
    }

    public static void unlockApp(Context context) {
        mIsAppLocked = false;

        if (context != null) {
            Prefs.get(context).edit()
                    .putBoolean(APP_LOCKED, false)
                    .apply();
        }
    }

    public static Fragment getLockFragment() {
        return AppLockedFragment.newInstance();
    }
}
