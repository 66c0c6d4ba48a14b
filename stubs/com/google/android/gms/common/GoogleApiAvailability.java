/*
 * Stand-in for Google Play services base (com.google.android.gms.common), which needs Google Play
 * services on a device: it answers plainly with the error texts and a plain dialog showing them;
 * it repairs nothing.
 */
package com.google.android.gms.common;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

public class GoogleApiAvailability {

    private static final GoogleApiAvailability INSTANCE = new GoogleApiAvailability();

    private GoogleApiAvailability() {
    }

    public static GoogleApiAvailability getInstance() {
        return INSTANCE;
    }

    /** A plain dialog with the error's name as its message and an OK button; not shown yet. */
    public Dialog getErrorDialog(Activity activity, int errorCode, int requestCode) {
        // Ignores requestCode and offers no repair action, unlike the Play services dialog.
        return new AlertDialog.Builder(activity)
                .setMessage(getErrorString(errorCode))
                .setPositiveButton(android.R.string.ok, null)
                .create();
    }

    /** The name of a connection status code, e.g. 1 gives "SERVICE_MISSING". */
    public String getErrorString(int errorCode) {
        switch (errorCode) {
            case 0:
                return "SUCCESS";
            case 1:
                return "SERVICE_MISSING";
            case 2:
                return "SERVICE_VERSION_UPDATE_REQUIRED";
            case 3:
                return "SERVICE_DISABLED";
            case 9:
                return "SERVICE_INVALID";
            default:
                return "UNKNOWN_ERROR_CODE(" + errorCode + ")";
        }
    }
}
