/*
 * Loads the gadget's POI items from Realm once the map is ready, adds a marker per item tagged
 * with its id, and collects their positions into bounds. The camera target is chosen in order:
 * explicit latitude and longitude arguments, then the single item, then the bounds of all items.
 * With no items and no arguments, the camera stays put. Camera moves wait for layout through
 * moveCamera, and an info-window tap starts PoiDetailFragment for the tagged id. The fragment
 * forwards onCreate, onResume, onPause, onSaveInstanceState, onLowMemory and onDestroy to the
 * MapView while it exists.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.view.ViewCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;
import com.google.android.gms.maps.CameraUpdate;
import com.google.android.gms.maps.CameraUpdateFactory;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.OnMapReadyCallback;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.LatLngBounds;
import com.google.android.gms.maps.model.Marker;
import com.google.android.gms.maps.model.MarkerOptions;

import java.util.List;

/**
 * All POI items of the gadget as markers on a map. The camera starts on the point given with
 * {@link #addLatLonParamsToBundle}, or else shows every marker; tapping a marker's info window
 * opens that item's detail screen.
 */
public class PoiMapFragment extends BaseRealmGadgetFragment implements OnMapReadyCallback,
        GoogleMap.OnInfoWindowClickListener {

    /**
     * The camera uses these arguments only when both keys are present.
     */
    private static final String ARG_LATITUDE = "poi_latitude";
    private static final String ARG_LONGITUDE = "poi_longitude";
    /**
     * Zoom level for a single target point, whether from the arguments or the only item.
     */
    private static final float MAP_ZOOM = 15f;

    private MapView mMapView;

    /** Adds the point the map opens on to gadget arguments; returns the same bundle. */
    public static Bundle addLatLonParamsToBundle(Bundle bundle, double latitude, double longitude) {
        // Overwrites any point already in the bundle.
        bundle.putDouble(ARG_LATITUDE, latitude);
        bundle.putDouble(ARG_LONGITUDE, longitude);
        return bundle;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_poi_map, container, false);
        // The MapView must receive every lifecycle callback below, starting with onCreate here.
        mMapView = (MapView) rootView.findViewById(R.id.mapView);
        mMapView.onCreate(savedInstanceState);
        return rootView;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDefaultTitle();
        mMapView.getMapAsync(this);
    }

    @Override
    public void onMapReady(GoogleMap googleMap) {
        // The map may come after the view is gone.
        if (googleMap == null || mMapView == null) return;
        // Queried synchronously, with no coordinate filter, so every item of the gadget gets a
        // marker.
        List<RealmPoiItem> items = getRealm().where(RealmPoiItem.class).equalTo("gadgetId", getGadgetId()).findAll();
        LatLngBounds.Builder boundsBuilder = new LatLngBounds.Builder();
        // Ends as the last item's position; it is used only when there is exactly one item.
        LatLng onlyPosition = null;
        for (RealmPoiItem item : items) {
            LatLng position = new LatLng(item.getLatitude(), item.getLongitude());
            Marker marker = googleMap.addMarker(new MarkerOptions()
                    .position(position)
                    .title(item.getName()));
            // The tag is set only when addMarker returns a marker, and onInfoWindowClick reads it
            // later as the item id.
            if (marker != null) marker.setTag(item.getId());
            // The position enters the bounds even when no marker was returned.
            boundsBuilder.include(position);
            onlyPosition = position;
        }
        googleMap.setOnInfoWindowClickListener(this);

        Bundle arguments = getArguments();
        // An explicit point wins, even when the gadget has no items.
        if (arguments != null && arguments.containsKey(ARG_LATITUDE) && arguments.containsKey(ARG_LONGITUDE)) {
            LatLng position = new LatLng(arguments.getDouble(ARG_LATITUDE), arguments.getDouble(ARG_LONGITUDE));
            moveCamera(googleMap, CameraUpdateFactory.newLatLngZoom(position, MAP_ZOOM));
        } else if (items.size() == 1) {
            // Bounds of a single point would zoom in as far as the map goes.
            moveCamera(googleMap, CameraUpdateFactory.newLatLngZoom(onlyPosition, MAP_ZOOM));
        } else if (items.size() > 1) {
            // The margin, in pixels, keeps edge markers off the map's border.
            int padding = getResources().getDimensionPixelSize(R.dimen.default_margin);
            moveCamera(googleMap, CameraUpdateFactory.newLatLngBounds(boundsBuilder.build(), padding));
        }
    }

    /** Bounds need the map's size, so the camera moves once the map view is laid out. */
    private void moveCamera(final GoogleMap googleMap, final CameraUpdate update) {
        // A bounds update needs the map's size, so the camera moves at once only when the view is
        // already laid out.
        if (ViewCompat.isLaidOut(mMapView)) {
            googleMap.moveCamera(update);
        } else {
            mMapView.addOnLayoutChangeListener(new View.OnLayoutChangeListener() {
                @Override
                public void onLayoutChange(View v, int left, int top, int right, int bottom,
                                           int oldLeft, int oldTop, int oldRight, int oldBottom) {
                    // The listener removes itself first, so the move happens only once, on the
                    // first layout change.
                    v.removeOnLayoutChangeListener(this);
                    googleMap.moveCamera(update);
                }
            });
        }
    }

    @Override
    public void onInfoWindowClick(Marker marker) {
        Object itemId = marker.getTag();
        // Nothing starts when the marker lacks a Long tag or the fragment has no activity.
        if (itemId instanceof Long && getActivity() != null) {
            GadgetParamBundle param = new GadgetParamBundle();
            param.setGadgetId(getGadgetId());
            param.setParentId((Long) itemId);
            // The detail screen gets the gadget id, with the marker's item as its parent id.
            GadgetActivityNoActionBar.Companion.start(getActivity(), PoiDetailFragment.class.getCanonicalName(), param.getBundle());
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (mMapView != null) mMapView.onResume();
    }

    @Override
    public void onPause() {
        if (mMapView != null) mMapView.onPause();
        super.onPause();
    }

    @Override
    public void onSaveInstanceState(@NonNull Bundle outState) {
        super.onSaveInstanceState(outState);
        // Called after onDestroyView for a fragment on the back stack, when the map is gone.
        if (mMapView != null) mMapView.onSaveInstanceState(outState);
    }

    @Override
    public void onLowMemory() {
        super.onLowMemory();
        if (mMapView != null) mMapView.onLowMemory();
    }

    @Override
    public void onDestroyView() {
        // Destroys the map together with the view and nulls the field, so later callbacks and a
        // late onMapReady skip it.
        if (mMapView != null) {
            mMapView.onDestroy();
            mMapView = null;
        }
        super.onDestroyView();
    }
}
