/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model), which needs Google
 * Play services on a device: a line that GoogleMap.addPolyline made from its options. remove()
 * takes it off the map (GoogleMap.getPolylines no longer lists it); nothing is drawn.
 */
package com.google.android.gms.maps.model;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public final class Polyline {

    private final List<LatLng> mPoints;
    private final int mColor;
    private final float mWidth;
    private boolean mRemoved;

    /** Made by GoogleMap.addPolyline. */
    public Polyline(PolylineOptions options) {
        mPoints = Collections.unmodifiableList(new ArrayList<>(options.getPoints()));
        mColor = options.getColor();
        mWidth = options.getWidth();
    }

    public List<LatLng> getPoints() {
        return mPoints;
    }

    public int getColor() {
        return mColor;
    }

    public float getWidth() {
        return mWidth;
    }

    public void remove() {
        mRemoved = true;
    }

    /** True once remove() was called. */
    public boolean isRemoved() {
        return mRemoved;
    }
}
