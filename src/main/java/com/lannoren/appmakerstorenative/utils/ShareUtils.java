/*
 * Builds a plain-text ACTION_SEND intent and shows it in the system chooser, where the user picks
 * the app that receives the text.
 */
package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Intent;
import android.support.annotation.Nullable;

/**
 * Shares text through the system chooser; a missing activity shares nothing.
 */
public final class ShareUtils {

    private ShareUtils() {
    }

    public static void shareText(@Nullable Activity activity, String text) {
        if (activity == null) {
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SEND);
        intent.setType("text/plain");
        intent.putExtra(Intent.EXTRA_TEXT, text);
        // The chooser makes the user pick each time, and a null title leaves the system's default
        // title.
        activity.startActivity(Intent.createChooser(intent, null));
    }
}
