/*
 * Plots every non-category information item that has both coordinates as a marker, and tags each
 * marker with its item id. A marker tap looks the item up again by that id and adds a
 * MapPopupFragment on top, kept on the back stack. removeItem, called by the host activity, takes
 * the matching markers off the map and sends the delete request. The fragment forwards onCreate,
 * onResume, onPause and onDestroy to the MapView.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.google.android.gms.maps.CameraUpdateFactory
import com.google.android.gms.maps.GoogleMap
import com.google.android.gms.maps.MapView
import com.google.android.gms.maps.OnMapReadyCallback
import com.google.android.gms.maps.model.LatLng
import com.google.android.gms.maps.model.Marker
import com.google.android.gms.maps.model.MarkerOptions
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.InfoDeleteItemRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment

/**
 * The gadget's items that have a place, as markers; the camera starts on the item param_id. A
 * marker opens its item's popup.
 */
class InformationMapFragment : BaseRealmGadgetFragment(), OnMapReadyCallback, GoogleMap.OnMarkerClickListener {

    private var mapView: MapView? = null
    /**
     * Kept so removeItem can find markers by their id tag.
     */
    private val markers = ArrayList<Marker>()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val root = inflater.inflate(R.layout.fragment_gadget_poi_map, container, false)
        mapView = root.findViewById(R.id.mapView)
        // The MapView gets onCreate here, before getMapAsync runs in onViewCreated.
        mapView!!.onCreate(savedInstanceState)
        return root
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setDefaultTitle()
        mapView!!.getMapAsync(this)
    }

    override fun onMapReady(googleMap: GoogleMap) {
        val items = realm.where(RealmInformationItem::class.java).equalTo("gadgetId", gadgetId).findAll()
                .filter { !it.isCategory && it.latitude != null && it.longitude != null }
        for (item in items) {
            val marker = googleMap.addMarker(MarkerOptions().position(LatLng(item.latitude!!, item.longitude!!)).title(item.title))
            // The id tag lets clicks and removals find the item again.
            marker.tag = item.id
            markers.add(marker)
        }
        googleMap.setOnMarkerClickListener(this)
        (items.firstOrNull { it.id == parentId } ?: items.firstOrNull())?.let {
            googleMap.moveCamera(CameraUpdateFactory.newLatLngZoom(LatLng(it.latitude!!, it.longitude!!), MAP_ZOOM))
        }
    }

    override fun onMarkerClick(marker: Marker): Boolean {
        val item = realm.where(RealmInformationItem::class.java).equalTo("id", marker.tag as Long).findFirst()
        if (item != null) {
            fragmentManager!!.beginTransaction()
                    .add(R.id.container, MapPopupFragment.newInstance(gadgetId, item))
                    .addToBackStack(null)
                    .commit()
        }
        // Returning true consumes the tap, so the map's default info window and camera move do not
        // happen.
        return true
    }

    /** Takes the item's marker off the map and deletes the item on the server. */
    fun removeItem(itemId: Long) {
        // Markers are matched by the id tag set in onMapReady.
        markers.filter { it.tag == itemId }.forEach { it.remove() }
        spiceManager.execute(InfoDeleteItemRequest(gadgetId, itemId), BaseErrorRequestListener<RealmInformationItem>(activity))
    }

    override fun onResume() {
        super.onResume()
        mapView?.onResume()
    }

    override fun onPause() {
        mapView?.onPause()
        super.onPause()
    }

    override fun onDestroyView() {
        mapView?.onDestroy()
        // Cleared so that later lifecycle calls, which use ?., skip the destroyed map.
        mapView = null
        super.onDestroyView()
    }

    companion object {
        private const val MAP_ZOOM = 15f
    }
}
