/*
 * Stand-in for Google Play services Places (com.google.android.gms.location.places.ui), which
 * needs Google Play services on a device: the builder answers a plain Intent naming the
 * autocomplete screen (no activity handles it here), and the result readers take what the result
 * intent carries. It searches for nothing.
 */
package com.google.android.gms.location.places.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.common.GooglePlayServicesNotAvailableException;
import com.google.android.gms.common.GooglePlayServicesRepairableException;
import com.google.android.gms.common.api.Status;
import com.google.android.gms.location.places.Place;

public class PlaceAutocomplete {

    public static final String ACTION_AUTOCOMPLETE = "com.google.android.gms.location.places.ui.AUTOCOMPLETE";
    /** The display mode given to the builder, recorded in the intent. */
    public static final String EXTRA_MODE = "com.google.android.gms.location.places.ui.EXTRA_MODE";
    /** The result-intent extra that getStatus reads. */
    public static final String EXTRA_STATUS = "com.google.android.gms.location.places.ui.EXTRA_STATUS";

    /** Status code given when the result intent carries no status. */
    private static final int STATUS_ERROR = 13;

    private PlaceAutocomplete() {
    }

    /** The Place under Place.EXTRA_PLACE, or null when the intent carries none. */
    public static Place getPlace(Context context, Intent intent) {
        return intent.getParcelableExtra(Place.EXTRA_PLACE);
    }

    /** The Status under EXTRA_STATUS, or a plain error status when the intent carries none. */
    public static Status getStatus(Context context, Intent intent) {
        Status status = intent.getParcelableExtra(EXTRA_STATUS);
        return status != null ? status : new Status(STATUS_ERROR, null);
    }

    public static class IntentBuilder {

        private final int mMode;

        public IntentBuilder(int mode) {
            mMode = mode;
        }

        public Intent build(Activity activity)
                throws GooglePlayServicesRepairableException, GooglePlayServicesNotAvailableException {
            // Never throws, unlike the Play services builder, which throws when the services are
            // missing or need repair.
            return new Intent(ACTION_AUTOCOMPLETE).putExtra(EXTRA_MODE, mMode);
        }
    }
}
