/*
 * Wraps Toast for messages shown through a context and Snackbar for messages anchored to a view,
 * and each overload checks its argument for null first. Errors use the long duration, and the int
 * overloads take string resource ids.
 */
package com.lannoren.appmakerstorenative.utils;

import android.content.Context;
import android.support.annotation.Nullable;
import android.support.annotation.StringRes;
import android.support.design.widget.Snackbar;
import android.text.TextUtils;
import android.view.View;
import android.widget.Toast;

/**
 * Short messages to the user; a missing context or view shows nothing.
 */
public final class Toaster {

    private Toaster() {
    }

    public static void showError(@Nullable Context context, @Nullable String message) {
        // An empty error string is skipped, so no blank toast appears.
        if (context != null && !TextUtils.isEmpty(message)) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    /**
     * An error given as a resource is shown exactly as showLong shows it.
     */
    public static void showError(@Nullable Context context, @StringRes int message) {
        showLong(context, message);
    }

    public static void showLong(@Nullable Context context, @StringRes int message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_LONG).show();
        }
    }

    public static void showShort(@Nullable Context context, @StringRes int message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * Unlike showError, this overload does not skip an empty message.
     */
    public static void showShort(@Nullable Context context, @Nullable String message) {
        if (context != null) {
            Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    }

    /**
     * A Snackbar is attached through a view rather than a context, which is why this overload
     * takes a View.
     */
    public static void showShort(@Nullable View view, @StringRes int message) {
        if (view != null) {
            Snackbar.make(view, message, Snackbar.LENGTH_SHORT).show();
        }
    }
}
