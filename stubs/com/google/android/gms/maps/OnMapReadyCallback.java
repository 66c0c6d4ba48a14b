/*
 * Stand-in for Google Play services Maps (com.google.android.gms.maps), which needs Google Play
 * services on a device: the callback MapView.getMapAsync calls on the main thread with the map.
 */
package com.google.android.gms.maps;

public interface OnMapReadyCallback {

    void onMapReady(GoogleMap googleMap);
}
