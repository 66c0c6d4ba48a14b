/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which needs Google Play
 * services on a device: it records what the app asks and answers plainly; it draws no map.
 * It keeps the markers and lines added to it and the last camera update, and calls the click
 * listeners only when performMarkerClick / performInfoWindowClick are called (by a test).
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.location.Location;
import android.location.LocationManager;

import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.android.gms.maps.model.Polyline;
import com.google.android.gms.maps.model.PolylineOptions;

import java.util.ArrayList;
import java.util.List;

public class GoogleMap {

    public interface OnInfoWindowClickListener {
        void onInfoWindowClick(Marker marker);
    }

    public interface OnMarkerClickListener {
        boolean onMarkerClick(Marker marker);
    }

    private final Context mContext;
    private final List<Marker> mMarkers = new ArrayList<>();
    private final List<Polyline> mPolylines = new ArrayList<>();
    private CameraUpdate mLastCameraUpdate;
    private boolean mMyLocationEnabled;
    private OnInfoWindowClickListener mOnInfoWindowClickListener;
    private OnMarkerClickListener mOnMarkerClickListener;

    /** Made by MapView.getMapAsync. */
    GoogleMap(Context context) {
        mContext = context;
    }

    public Marker addMarker(MarkerOptions options) {
        Marker marker = new Marker(options);
        mMarkers.add(marker);
        return marker;
    }

    public Polyline addPolyline(PolylineOptions options) {
        Polyline polyline = new Polyline(options);
        mPolylines.add(polyline);
        return polyline;
    }

    public void moveCamera(CameraUpdate update) {
        mLastCameraUpdate = update;
    }

    /**
     * Records the update at once, with no animation, unlike the real map.
     */
    public void animateCamera(CameraUpdate update) {
        mLastCameraUpdate = update;
    }

    public void setOnInfoWindowClickListener(OnInfoWindowClickListener listener) {
        mOnInfoWindowClickListener = listener;
    }

    public void setOnMarkerClickListener(OnMarkerClickListener listener) {
        mOnMarkerClickListener = listener;
    }

    public boolean isMyLocationEnabled() {
        return mMyLocationEnabled;
    }

    /**
     * Enabling needs no permission here; the real map throws SecurityException when location
     * permission is missing.
     */
    public void setMyLocationEnabled(boolean enabled) {
        mMyLocationEnabled = enabled;
    }

    /**
     * Null while my-location is off. Otherwise the newest last-known fix of the device's enabled
     * location providers (LocationManager), or null when there is none or no permission.
     */
    public Location getMyLocation() {
        // Off gives null here; the real map throws IllegalStateException while the my-location
        // layer is off.
        if (!mMyLocationEnabled) {
            return null;
        }
        LocationManager manager = (LocationManager) mContext.getSystemService(Context.LOCATION_SERVICE);
        if (manager == null) {
            return null;
        }
        Location newest = null;
        for (String provider : manager.getProviders(true)) {
            try {
                Location location = manager.getLastKnownLocation(provider);
                if (location != null && (newest == null || location.getTime() > newest.getTime())) {
                    newest = location;
                }
            } catch (SecurityException | IllegalArgumentException e) {
                // no permission for this provider, or it went away: no fix from it
            }
        }
        return newest;
    }

    /** The markers added so far and not removed, in order. */
    public List<Marker> getMarkers() {
        List<Marker> onMap = new ArrayList<>();
        for (Marker marker : mMarkers) {
            if (!marker.isRemoved()) {
                onMap.add(marker);
            }
        }
        return onMap;
    }

    /** The lines added so far and not removed, in order. */
    public List<Polyline> getPolylines() {
        List<Polyline> onMap = new ArrayList<>();
        for (Polyline polyline : mPolylines) {
            if (!polyline.isRemoved()) {
                onMap.add(polyline);
            }
        }
        return onMap;
    }

    /** The last update given to moveCamera or animateCamera, or null before any. */
    public CameraUpdate getLastCameraUpdate() {
        return mLastCameraUpdate;
    }

    /**
     * A tap on marker: the marker-click listener is called; unless it answers true, the marker's
     * info window is shown and the camera moves to it. Returns the listener's answer.
     */
    public boolean performMarkerClick(Marker marker) {
        boolean consumed = mOnMarkerClickListener != null && mOnMarkerClickListener.onMarkerClick(marker);
        if (!consumed) {
            marker.showInfoWindow();
            mLastCameraUpdate = CameraUpdateFactory.newLatLng(marker.getPosition());
        }
        return consumed;
    }

    /** A tap on marker's info window: the info-window-click listener is called, if set. */
    public void performInfoWindowClick(Marker marker) {
        if (mOnInfoWindowClickListener != null) {
            mOnInfoWindowClickListener.onInfoWindowClick(marker);
        }
    }
}
