package com.lannoren.appmakerstorenative.utils;

import android.os.Bundle;

/**
 * Fragment arguments that hold a single string.
 */
public final class OneParamBundle {

    private OneParamBundle() {
    }

    public static Bundle newInstance(String key, String value) {
        Bundle bundle = new Bundle();
        // A null value is stored as null, and getString then returns null.
        bundle.putString(key, value);
        return bundle;
    }
}
