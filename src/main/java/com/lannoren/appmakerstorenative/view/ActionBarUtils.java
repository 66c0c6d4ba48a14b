/*
 * Static helpers that set the title of an activity's support action bar, or show or hide it. Both
 * go through getActionBar, so a null activity, an activity that is not an AppCompatActivity, or
 * one with no bar makes the call do nothing.
 */
package com.lannoren.appmakerstorenative.view;

import android.app.Activity;
import android.support.annotation.Nullable;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;

/**
 * The support action bar of the hosting activity; an activity without one is left as it is.
 */
public final class ActionBarUtils {

    /**
     * Private, so the class holds only its static helpers and cannot be instantiated from outside.
     */
    private ActionBarUtils() {
    }

    public static void setTitle(@Nullable Activity activity, @Nullable String title) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            actionBar.setTitle(title);
        }
    }

    public static void show(@Nullable Activity activity, boolean show) {
        ActionBar actionBar = getActionBar(activity);
        if (actionBar != null) {
            if (show) {
                actionBar.show();
            } else {
                actionBar.hide();
            }
        }
    }

    @Nullable
    private static ActionBar getActionBar(@Nullable Activity activity) {
        // instanceof is false for null, so this one check covers both a null activity and a plain
        // Activity.
        if (activity instanceof AppCompatActivity) {
            return ((AppCompatActivity) activity).getSupportActionBar();
        }
        return null;
    }
}
