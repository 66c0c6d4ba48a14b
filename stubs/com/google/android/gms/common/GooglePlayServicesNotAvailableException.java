/*
 * Stand-in for Google Play services base (com.google.android.gms.common), which needs Google Play
 * services on a device: the exception a Places intent builder declares when Play services are
 * missing. The stand-in builders never throw it; it exists so the callers' catch clauses compile.
 */
package com.google.android.gms.common;

public class GooglePlayServicesNotAvailableException extends Exception {

    public final int errorCode;

    public GooglePlayServicesNotAvailableException(int errorCode) {
        this.errorCode = errorCode;
    }
}
