/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model), which needs Google
 * Play services on a device: a marker icon, recorded as what it was made from (a default marker's
 * hue or a drawable resource id); no bitmap is made.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptor {

    private final String mSource;

    BitmapDescriptor(String source) {
        mSource = source;
    }

    @Override
    public boolean equals(Object o) {
        return o instanceof BitmapDescriptor && mSource.equals(((BitmapDescriptor) o).mSource);
    }

    @Override
    public int hashCode() {
        return mSource.hashCode();
    }

    /** For example "defaultMarker(240.0)" or "fromResource(2131165300)". */
    @Override
    public String toString() {
        return mSource;
    }
}
