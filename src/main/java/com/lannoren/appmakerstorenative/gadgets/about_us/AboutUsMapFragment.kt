/*
 * Shows an about-us map with one blue marker per stored location, and can draw a route from the
 * user's position to the nearest marker. onCreateView builds a MapView, onViewCreated requests the
 * map asynchronously, and onMapReady stores it and runs setUpMap. setUpMap checks location
 * permission (asking for it and running again from onRequestPermissionsResult), reads the item for
 * gadgetId, places markers and fits the camera around them. The nearest-location menu action gives
 * the closest marker to a Navigator, whose listener ends the progress indicator. The lifecycle
 * callbacks are forwarded to the MapView, which it needs in order to work.
 */
package com.lannoren.appmakerstorenative.gadgets.about_us

import android.Manifest
import android.content.pm.PackageManager
import android.os.Bundle
import android.support.v4.app.ActivityCompat
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.FrameLayout

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAboutUsItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.utils.mapnavigator.Directions
import com.lannoren.appmakerstorenative.utils.mapnavigator.Navigator
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.BitmapDescriptorFactory
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.LatLngBounds
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.google.maps.android.SphericalUtil

import org.jetbrains.anko.dip

class AboutUsMapFragment : BaseRealmGadgetFragment(), OnMapReadyCallback {

    /**
     * Set only in onMapReady, so every map call before that is a null-safe no-op.
     */
    private var mMap: GoogleMap? = null
    private var mMapView: MapView? = null
    /**
     * Keeps the latest route request so clearOldRoutes can still reach its drawn path lines before
     * a new one replaces it.
     */
    private var mNavigator: Navigator? = null
    /**
     * Markers placed by the latest setUpMap run; findNearestAndShowPath searches only this list.
     */
    private val mMarkers = ArrayList<Marker>()
    /**
     * Navigator calls this once directions are set; it ends the progress started in
     * showPathFromMyLocationTo and ignores the directions value.
     */
    private val mOnPathSetListener = object : Navigator.OnPathSetListener {
        override fun onPathSetListener(directions: Directions?) {
            stopProgress(false)
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // The MapView is built in code and must receive the saved-state bundle through onCreate
        // before it is used.
        mMapView = MapView(activity)
        mMapView?.onCreate(savedInstanceState)
        val layout = FrameLayout(activity!!)
        layout.addView(mMapView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT)

        return layout
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        mMapView?.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap?) {
        if (googleMap != null) {
            mMap = googleMap
            setUpMap()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // The request code is not checked. If both permissions are denied, setup never reruns and
        // the map stays without markers.
        if (grantResults.any { it == PackageManager.PERMISSION_GRANTED }) setUpMap()
    }

    private fun setUpMap() {
        if (ActivityCompat.checkSelfPermission(activity!!,
                Manifest.permission.ACCESS_FINE_LOCATION) != PackageManager.PERMISSION_GRANTED &&
            ActivityCompat.checkSelfPermission(activity!!,
                Manifest.permission.ACCESS_COARSE_LOCATION) != PackageManager.PERMISSION_GRANTED) {
            // Asking for both lets the user grant either precision; the map is set up only when
            // one is held, so onRequestPermissionsResult runs the setup again once one is granted.
            requestPermissions(arrayOf(Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.ACCESS_COARSE_LOCATION), 0)

            return
        }

        // Only the first item matching gadgetId is used; when there is none, no markers or click
        // listener are set.
        val item = realm.where(RealmAboutUsItem::class.java).equalTo("gadgetId", gadgetId).findFirst()
        if (item != null) {
            // Enabling the my-location layer needs one of the location permissions, which the
            // check above guarantees.
            mMap?.isMyLocationEnabled = true

            // Website of each location, opened when its marker's info window is tapped
            val urlMap = LinkedHashMap<Marker, String?>()
            // Rebuilt from scratch on each run, so a second setUpMap call does not leave old
            // entries for the nearest search.
            this.mMarkers.clear()
            item.locations?.forEach {
                val locationLat = it.latitude
                val locationLng = it.longitude
                val locationTitle = it.title
                // The snippet is the item's description, so every marker shows the same text.
                val locationAddress = item.description

                val markerOptions = MarkerOptions()
                    .position(LatLng(locationLat, locationLng))
                    .title(locationTitle)
                    .snippet(locationAddress)
                    .flat(false)
                    .rotation(0.5f)
                    .icon(BitmapDescriptorFactory.defaultMarker(BitmapDescriptorFactory.HUE_BLUE))

                // Null when mMap is null; such locations are left out of both urlMap and mMarkers.
                val marker = mMap?.addMarker(markerOptions)

                if (marker != null) {
                    urlMap[marker] = it.website
                }

                marker?.let { mMarkers.add(it) }
            }

            // Looks up the tapped marker's website; a marker that is not in urlMap passes a null
            // link.
            mMap?.setOnInfoWindowClickListener {
                IntentUtils.openLink(activity, urlMap[it])
            }

            zoomToFitAllMarkers(mMarkers)
        }
    }

    /**
     * Any exception while building bounds or animating is swallowed, so the camera simply stays
     * put. With one marker the bounds collapse to that point.
     */
    private fun zoomToFitAllMarkers(markers: List<Marker>) {
        try {
            if (!markers.isEmpty()) {
                val builder = LatLngBounds.Builder()
                markers.forEach {
                    builder.include(it.position)
                }

                val bounds = builder.build()

                // Padding on every edge; on a screen with density 2.0, dip(16) gives 32 px.
                val cu = CameraUpdateFactory.newLatLngBounds(bounds, activity!!.dip(16))
                mMap?.animateCamera(cu)
            }
        } catch (ex: Exception) {
        }
    }

    private fun showPathFromMyLocationTo(toLatLng: LatLng) {
        mMap?.let { map ->
            try {
                // Null while the location layer has no fix, in which case nothing happens.
                val myLocation = map.myLocation

                myLocation?.let {
                    val myLatLng = LatLng(myLocation.latitude, myLocation.longitude)
                    // Must run before mNavigator is reassigned, or the previous route's lines
                    // could no longer be removed.
                    clearOldRoutes()
                    mNavigator = Navigator(myLatLng, toLatLng)
                    mNavigator!!.setOnPathSetListener(mOnPathSetListener)
                    // Started before the request; mOnPathSetListener stops it when the path
                    // arrives.
                    startProgress()
                    mNavigator!!.findDirectionsAndShow(map, false)
                    // Frames both the user and the destination rather than all markers.
                    zoomToFitAllMarkers(myLatLng, toLatLng)
                }

            } catch (ex: Exception) {
                showError("Unable to show path")
            }
        }
    }

    private fun clearOldRoutes() {
        mNavigator?.let { navigator ->
            navigator.getPathLines()?.forEach {
                it.remove()
            }
        }
    }

    /**
     * Unlike the list overload, this has no try/catch, so failures reach the caller's catch in
     * showPathFromMyLocationTo.
     */
    private fun zoomToFitAllMarkers(vararg locations: LatLng) {
        if (locations.isNotEmpty()) {
            val builder = LatLngBounds.Builder()
            locations.forEach {
                builder.include(it)
            }

            val bounds = builder.build()

            val cu = CameraUpdateFactory.newLatLngBounds(bounds, activity!!.dip(16))
            mMap?.animateCamera(cu)
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.about_us_nearest -> {
                // When offline, control falls through to super, so the menu tap is not reported as
                // handled.
                if (CheckInternetConnection.isConnected(activity)) {
                    findNearestAndShowPath()
                    return true
                }
            }
        }

        return super.onOptionsItemSelected(item)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)

        inflater?.inflate(R.menu.about_us_map_menu, menu)
    }

    private fun findNearestAndShowPath() {
        try {
            val myLocation = mMap?.myLocation

            if (myLocation != null) {
                val myLatLng = LatLng(myLocation.latitude, myLocation.longitude)
                // Great-circle distance in metres; for markers 1200 m and 800 m away, the 800 m
                // one is picked. An empty list gives null, and no route is drawn.
                val nearestMarker = mMarkers.minBy { SphericalUtil.computeDistanceBetween(myLatLng, it.position) }
                nearestMarker?.let {
                    showPathFromMyLocationTo(it.position)
                }
            } else {
                showError("Unable to determine your coordinates. " +
                    "Please, do it manually or check your GPS settings.")
            }
        } catch (ex: Exception) {
            showError("Unable to show path")
        }
    }

    override fun onPause() {
        super.onPause()
        mMapView?.onPause()
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        mMapView?.onSaveInstanceState(outState)
    }

    override fun onDestroyView() {
        // The view's map goes with it; a recreated view makes a new one.
        mMapView?.onDestroy()
        mMapView = null
        super.onDestroyView()
    }

    override fun onDestroy() {
        super.onDestroy()
        // After onDestroyView has nulled mMapView this does nothing; it reaches the MapView only
        // if the view was never destroyed first.
        mMapView?.onDestroy()
    }

    override fun onResume() {
        super.onResume()
        mMapView?.onResume()
    }

    override fun onLowMemory() {
        super.onLowMemory()
        mMapView?.onLowMemory()
    }

    override fun onStop() {
        super.onStop()
        mMapView?.onStop()
    }

    override fun onStart() {
        super.onStart()
        mMapView?.onStart()
    }

    companion object {
        private val MAP_ZOOM = 14f
    }
}
