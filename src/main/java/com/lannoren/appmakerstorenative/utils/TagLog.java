package com.lannoren.appmakerstorenative.utils;

import android.util.Log;

/**
 * Log lines tagged with the simple class name of the object that writes them.
 */
public final class TagLog {

    private TagLog() {
    }

    public static void d(Object owner, String message) {
        Log.d(tag(owner), message);
    }

    public static void e(Object owner, String message) {
        Log.e(tag(owner), message);
    }

    private static String tag(Object owner) {
        // Example: a named class gives "LocationChecker", and an anonymous one gives "" here and
        // falls back to "Outer$1".
        String name = owner.getClass().getSimpleName();
        // anonymous classes have no simple name
        return name.isEmpty() ? owner.getClass().getName() : name;
    }
}
