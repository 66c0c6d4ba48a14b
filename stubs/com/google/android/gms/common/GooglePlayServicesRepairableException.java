/*
 * Stand-in for Google Play services base (com.google.android.gms.common), which needs Google Play
 * services on a device: the exception a Places intent builder declares when Play services can be
 * repaired. The stand-in builders never throw it; it exists so the callers' catch clauses compile.
 */
package com.google.android.gms.common;

public class GooglePlayServicesRepairableException extends Exception {

    private final int mConnectionStatusCode;

    public GooglePlayServicesRepairableException(int connectionStatusCode, String message) {
        super(message);
        mConnectionStatusCode = connectionStatusCode;
    }

    public int getConnectionStatusCode() {
        return mConnectionStatusCode;
    }
}
