/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which needs Google Play
 * services on a device: it records what the app asks and answers plainly; it draws no map.
 * A plain FrameLayout with a grey background; getMapAsync hands its GoogleMap to the callback on
 * the main thread. The lifecycle calls are accepted; onDestroy drops callbacks not yet delivered.
 */
package com.google.android.gms.maps;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.FrameLayout;

public class MapView extends FrameLayout {

    private static final int EMPTY_MAP_GREY = 0xffe0e0e0;

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private GoogleMap mMap;

    public MapView(Context context) {
        this(context, null);
    }

    public MapView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackgroundColor(EMPTY_MAP_GREY);
    }

    /**
     * Ignored here; the real view needs every lifecycle call passed on and restores from this
     * bundle.
     */
    public void onCreate(Bundle savedInstanceState) {
    }

    public void onStart() {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onStop() {
    }

    public void onDestroy() {
        mHandler.removeCallbacksAndMessages(null);
    }

    public void onLowMemory() {
    }

    public void onSaveInstanceState(Bundle outState) {
    }

    /** Posts callback.onMapReady(map) to the main looper; every call gets this view's one map. */
    public void getMapAsync(final OnMapReadyCallback callback) {
        if (mMap == null) {
            mMap = new GoogleMap(getContext());
        }
        final GoogleMap map = mMap;
        mHandler.post(new Runnable() {
            @Override
            public void run() {
                callback.onMapReady(map);
            }
        });
    }
}
