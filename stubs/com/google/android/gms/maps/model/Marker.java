/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps.model), which needs Google
 * Play services on a device: a marker that GoogleMap.addMarker made from its options. It keeps its
 * position, texts, icon and tag, and whether its info window was asked to show; nothing is drawn.
 */
package com.google.android.gms.maps.model;

public final class Marker {

    private final LatLng mPosition;
    private final String mTitle;
    private final String mSnippet;
    private final BitmapDescriptor mIcon;
    private Object mTag;
    private boolean mInfoWindowShown;
    private boolean mRemoved;

    /** Made by GoogleMap.addMarker. */
    public Marker(MarkerOptions options) {
        if (options.getPosition() == null) {
            throw new IllegalArgumentException("no position in the marker options");
        }
        mPosition = options.getPosition();
        mTitle = options.getTitle();
        mSnippet = options.getSnippet();
        mIcon = options.getIcon();
    }

    public LatLng getPosition() {
        return mPosition;
    }

    public String getTitle() {
        return mTitle;
    }

    public String getSnippet() {
        return mSnippet;
    }

    public BitmapDescriptor getIcon() {
        return mIcon;
    }

    public Object getTag() {
        return mTag;
    }

    public void setTag(Object tag) {
        mTag = tag;
    }

    public void showInfoWindow() {
        mInfoWindowShown = true;
    }

    public boolean isInfoWindowShown() {
        return mInfoWindowShown;
    }

    /** Takes the marker off its map. */
    public void remove() {
        mRemoved = true;
    }

    public boolean isRemoved() {
        return mRemoved;
    }
}
