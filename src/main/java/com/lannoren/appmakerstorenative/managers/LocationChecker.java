package com.lannoren.appmakerstorenative.managers;

import android.Manifest;
import android.app.Activity;
import android.content.Context;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationListener;
import android.location.LocationManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.support.v4.app.ActivityCompat;

import com.lannoren.appmakerstorenative.utils.PermissionUtils;

import java.io.IOException;
import java.util.List;
import java.util.Locale;

/**
 * The device's location from its location providers (network first, then GPS), and the address
 * there from the platform's geocoder. Results reach the callback on the main thread.
 */
public class LocationChecker implements LocationListener {

    private final Activity mActivity;
    /**
     * Brings geocoder results back to the main thread from the lookup thread.
     */
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private LocationCheckerCallback mCallback;
    /**
     * Read when each location arrives, so the latest connect call decides whether addresses are
     * looked up.
     */
    private boolean mResolveAddress;

    public LocationChecker(Activity activity) {
        mActivity = activity;
    }

    public void setCallback(LocationCheckerCallback callback) {
        mCallback = callback;
    }

    /**
     * Asks for the location: on every change when keepUpdating, else once; with resolveAddress its
     * address is looked up as well. Without the location permission it is asked for and the
     * callback gets an error.
     */
    public void connect(boolean keepUpdating, boolean resolveAddress) {
        mResolveAddress = resolveAddress;
        LocationManager manager = (LocationManager) mActivity.getSystemService(Context.LOCATION_SERVICE);
        // setCallback must come first, since every path here may call it. Without the permission
        // nothing is requested now, so a later connect call is needed once it is granted.
        if (!PermissionUtils.hasPermission(mActivity, Manifest.permission.ACCESS_FINE_LOCATION)) {
            ActivityCompat.requestPermissions(mActivity, new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 0);
            mCallback.onError();
            return;
        }
        // GPS is the fallback whether or not it is enabled.
        String provider = manager.isProviderEnabled(LocationManager.NETWORK_PROVIDER)
                ? LocationManager.NETWORK_PROVIDER : LocationManager.GPS_PROVIDER;
        try {
            if (keepUpdating) {
                // Zero minimum time and zero distance: every change is delivered, on the main
                // looper.
                manager.requestLocationUpdates(provider, 0, 0, this, Looper.getMainLooper());
            } else {
                // One fix only; the listener is not called again after it.
                manager.requestSingleUpdate(provider, this, Looper.getMainLooper());
            }
        } catch (IllegalArgumentException | SecurityException e) {
            mCallback.onError();
        }
    }

    @Override
    public void onLocationChanged(final Location location) {
        // The location reaches the callback before the address lookup starts, so it always arrives
        // first.
        mCallback.onLocationChanged(location);
        if (mResolveAddress) {
            // The geocoder blocks while it looks up, so it runs off the main thread.
            new Thread(new Runnable() {
                @Override
                public void run() {
                    final Address address = addressAt(location);
                    mMainHandler.post(new Runnable() {
                        @Override
                        public void run() {
                            mCallback.onAddressReceived(address);
                        }
                    });
                }
            }).start();
        }
    }

    /** The first address the geocoder knows at the location, or null. */
    private Address addressAt(Location location) {
        try {
            List<Address> addresses = new Geocoder(mActivity, Locale.getDefault())
                    .getFromLocation(location.getLatitude(), location.getLongitude(), 1);
            // maxResults is 1, so the list holds at most one address. Null or empty means none is
            // known.
            return addresses == null || addresses.isEmpty() ? null : addresses.get(0);
        } catch (IOException | IllegalArgumentException e) {
            return null;
        }
    }

    @Override
    public void onStatusChanged(String provider, int status, Bundle extras) {
    }

    @Override
    public void onProviderEnabled(String provider) {
    }

    @Override
    public void onProviderDisabled(String provider) {
    }

    public interface LocationCheckerCallback {

        void onLocationChanged(Location location);

        void onError();

        void onAddressReceived(Address address);
    }
}
