package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;

/**
 * Shows or hides the soft keyboard for a view; a null view does nothing.
 */
public final class KeyboardUtil {

    private KeyboardUtil() {
    }

    public static void hide(@Nullable View view) {
        InputMethodManager manager = getManager(view);
        if (manager != null) {
            // The manager is non-null only for a non-null view, so the view is set here.
            manager.hideSoftInputFromWindow(view.getWindowToken(), 0);
        }
    }

    /** Focuses the view and opens the keyboard on it. */
    public static void show(@Nullable View view) {
        InputMethodManager manager = getManager(view);
        if (manager != null) {
            // Focus comes first, because showSoftInput acts on the focused view.
            view.requestFocus();
            // SHOW_IMPLICIT is a request the system may decline.
            manager.showSoftInput(view, InputMethodManager.SHOW_IMPLICIT);
        }
    }

    @Nullable
    private static InputMethodManager getManager(@Nullable View view) {
        if (view == null) {
            return null;
        }
        return (InputMethodManager) view.getContext().getSystemService(Context.INPUT_METHOD_SERVICE);
    }
}
