/*
 * Stand-in for Google Play services Places (com.google.android.gms.location.places.ui), which
 * needs Google Play services on a device: the builder answers a plain Intent naming the place
 * picker screen (no activity handles it here), and getPlace takes the Place the result intent
 * carries. It draws no map and picks nothing.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.location.places.Place;

public class PlacePicker {

    public static final String ACTION_PICK_PLACE = "com.google.android.gms.location.places.ui.PICK_PLACE";

    private PlacePicker() {
    }

    /** The Place under Place.EXTRA_PLACE, or null when the intent carries none. */
    public static Place getPlace(Context context, Intent intent) {
        return intent.getParcelableExtra(Place.EXTRA_PLACE);
    }

    public static class IntentBuilder {

        public IntentBuilder() {
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws, unlike the Play services builder.
            return new Intent(ACTION_PICK_PLACE);
        }
    }
}
