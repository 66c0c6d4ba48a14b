/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model), which needs Google
 * Play services on a device: makes marker icons that record their source; it loads no bitmap.
 */
package com.google.android.gms.maps.model;

public final class BitmapDescriptorFactory {

    public static final float HUE_BLUE = 240.0f;

    private BitmapDescriptorFactory() {
    }

    /** A default marker tinted with hue, in degrees; throws unless 0 <= hue < 360. */
    public static BitmapDescriptor defaultMarker(float hue) {
        if (!(hue >= 0.0f && hue < 360.0f)) {
            throw new IllegalArgumentException("hue must be in [0, 360): " + hue);
        }
        return new BitmapDescriptor("defaultMarker(" + hue + ")");
    }

    public static BitmapDescriptor fromResource(int resourceId) {
        return new BitmapDescriptor("fromResource(" + resourceId + ")");
    }
}
