/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which needs Google Play
 * services on a device: a camera move as CameraUpdateFactory made it, carrying its target (a
 * point, with or without a zoom) or its bounds and padding. Nothing is rendered.
 */
package com.google.android.gms.maps;

import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;

public final class CameraUpdate {

    private final LatLng mTarget;
    private final Float mZoom;
    private final LatLngBounds mBounds;
    private final int mPadding;

    CameraUpdate(LatLng target, Float zoom, LatLngBounds bounds, int padding) {
        mTarget = target;
        mZoom = zoom;
        mBounds = bounds;
        mPadding = padding;
    }

    /** The point the camera is moved to; for a bounds update, the centre of the bounds. */
    public LatLng getTarget() {
        return mBounds != null ? mBounds.getCenter() : mTarget;
    }

    /** The zoom asked for, or null when the update keeps the zoom or fits bounds. */
    public Float getZoom() {
        return mZoom;
    }

    /** The bounds to fit, or null for a point update. */
    public LatLngBounds getBounds() {
        return mBounds;
    }

    /** The padding in pixels around the bounds (0 for a point update). */
    public int getPadding() {
        return mPadding;
    }

    @Override
    public String toString() {
        return mBounds != null
                ? "CameraUpdate{bounds=" + mBounds + ", padding=" + mPadding + "}"
                : "CameraUpdate{target=" + mTarget + ", zoom=" + mZoom + "}";
    }
}
