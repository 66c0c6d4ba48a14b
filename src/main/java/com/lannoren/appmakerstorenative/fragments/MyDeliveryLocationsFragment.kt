/*
 * Shows the user's delivery locations in a list and opens DeliveryLocationFragment for result,
 * either to create a location (from the button, with no location) or to edit one (from an adapter
 * row click). onViewCreated finds the views, builds the adapter once, then requests the list
 * through spiceManager. The host activity's progress view is shown only while the adapter is still
 * empty. Results coming back from the edit screen are handed to the adapter via
 * processActivityResult rather than triggering a new fetch.
 */
package com.lannoren.appmakerstorenative.fragments

import android.content.Intent
import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.DeliveryLocationsAdapter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.DeliveryLocationsRequest
import com.lannoren.appmakerstorenative.view.ActionBarUtils

class MyDeliveryLocationsFragment : BaseAppFragment(), View.OnClickListener {

    private var mAdapter: DeliveryLocationsAdapter? = null
    private var flProgressContainer: View? = null// Progress view of the host activity
    private var btnCreateLocation: Button? = null
    private var rvDeliveryLocations: RecyclerView? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_my_delivery_locations, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        btnCreateLocation = view.findViewById<View>(R.id.btnCreateLocation) as Button
        // The progress view belongs to the host activity, not this layout, so it is looked up
        // through activity and kept nullable.
        flProgressContainer = activity!!.findViewById(android.R.id.progress)

        rvDeliveryLocations = view.findViewById<View>(R.id.rvDeliveryLocations) as RecyclerView
        // All event listeners are set here
        btnCreateLocation?.setOnClickListener(this)

        // initRecyclerView must run before fetchDeliveryLocations, which dereferences mAdapter
        // with !!.
        initRecyclerView()
        // Request delivery locations data
        fetchDeliveryLocations()
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActionBarUtils.setTitle(activity,
                getString(R.string.my_delivery_addresses))
    }

    /**
     * Starts DeliveryLocationFragment for result
     *
     * @param location contains location data that should be displayed on DeliveryLocationFragment
     */
    private fun startDeliveryLocationFragment(location: DeliveryLocation?) {
        // Request code 0 is fixed; onActivityResult ignores the request code, so any result
        // delivered to this fragment reaches the adapter.
        DeliveryLocationFragment.startInActivityForResult(this, 0, location, false)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // The adapter interprets resultCode and data itself, updating its list from the edited or
        // created location.
        mAdapter?.processActivityResult(resultCode, data)
    }

    /**
     * Holds recycler view creation. Adapter initialization.
     */
    private fun initRecyclerView() {
        // The adapter is created only once per fragment instance, so a recreated view reuses it
        // and its data. The adapter's edit icon is enabled, and a row click opens the editor with
        // that row's location.
        if (mAdapter == null) {
            mAdapter = DeliveryLocationsAdapter(activity!!) { location ->  startDeliveryLocationFragment(location) }
            mAdapter?.setShowEditIcon(true)
        }

        if (rvDeliveryLocations != null) {
            rvDeliveryLocations!!.layoutManager = LinearLayoutManager(activity)
            // Nested scrolling is turned off, leaving scroll handling to the enclosing layout.
            rvDeliveryLocations!!.isNestedScrollingEnabled = false
            rvDeliveryLocations!!.adapter = mAdapter
        }
    }

    /**
     * Fetches delivery locations from server
     */
    private fun fetchDeliveryLocations() {
        // Because the adapter can survive view recreation, a refetch with items already present
        // runs without covering the list with the progress view.
        if (mAdapter!!.itemCount == 0) { // Shows progress if data is empty
            flProgressContainer?.visibility = View.VISIBLE
        }

        spiceManager.execute(DeliveryLocationsRequest(), object : BaseErrorRequestListener<DeliveryLocation.DeliveryLocationList>(activity) {
            override fun onRequestFinished(success: Boolean) {
                super.onRequestFinished(success)
                // Hidden in onRequestFinished, which receives a success flag, rather than only in
                // onRequestSuccess.
                flProgressContainer?.visibility = View.GONE
            }

            override fun onRequestSuccess(deliveryLocations: DeliveryLocation.DeliveryLocationList?) {
                super.onRequestSuccess(deliveryLocations)
                // setData receives the nullable result as is.
                mAdapter?.setData(deliveryLocations)
            }
        })
    }

    override fun onClick(view: View) {
        // btnCreateLocation is the only view registered with this listener, so a null location
        // opens the editor for a new address.
        startDeliveryLocationFragment(null)
    }

    companion object {

        /**
         * Creates MyDeliveryLocationsFragment instance
         *
         * @return MyDeliveryLocationsFragment instance
         */
        fun newInstance(): MyDeliveryLocationsFragment {
            // The bundle is empty; the fragment reads no arguments.
            val bundle = Bundle()
            val fragment = MyDeliveryLocationsFragment()
            fragment.arguments = bundle
            return fragment
        }
    }
}
