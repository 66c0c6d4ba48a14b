/*
 * Lets the user choose pickup or delivery for a take-away order and, for delivery, pick or edit a
 * saved address, then hands the choice to the host activity. onCreate reads the price and
 * required-field rules from the gadget settings. The view is built from mAdapter, which holds the
 * address list and the current selection and outlives view recreation, and from
 * mCurrentDeliveryType, which checkViewsVisibility turns into visible controls. Continue runs
 * sendResult, which validates the choice before passing an Intent to the DeliveryChooserListener
 * and popping the fragment; the address editor's results come back through onActivityResult.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.DeliveryLocationsAdapter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.DeliveryLocationsRequest
import com.lannoren.appmakerstorenative.data.realm.DeliveryCustomField
import com.lannoren.appmakerstorenative.data.realm.RealmString
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.fragments.DeliveryLocationFragment
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import kotlinx.android.synthetic.main.fragment_take_away_delivery_chooser.*

class TakeAwayDeliveryChooserFragment() : BaseRealmGadgetFragment(), View.OnClickListener {
    // Holds one of TYPE_NONE, TYPE_PICKUP or TYPE_DELIVERY; it starts at TYPE_NONE, so no choice
    // shows until the user taps a type or restoreLastState sets one.
    private var mCurrentDeliveryType = TYPE_NONE
    // Created once per fragment instance and kept when the view is recreated; onViewCreated relies
    // on it still being null the first time to decide whether to restore arguments.
    private var mAdapter: DeliveryLocationsAdapter? = null
    // Like mObligatoryFields, this is an unmanaged copy made with copyFromRealm, and it stays null
    // when the settings list is empty.
    private var mCustomFields: List<DeliveryCustomField>? = null
    private var mObligatoryFields: List<RealmString>? = null
    // Taken from the first delivery option named "delivery"; stays 0 if there is none.
    private var mDeliveryPrice = 0f

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        loadSettings()
    }

    private fun loadSettings() {
        // When gadgetSettings is null, the price stays 0 and both field lists stay null.
        gadgetSettings?.let { settings ->
            settings.deliveryOptions?.find { it.name == "delivery" }?.let {
                mDeliveryPrice = it.price
            }

            if (!ListUtils.isEmpty((settings.locationObligatories))) {
                mObligatoryFields = realm.copyFromRealm(settings.locationObligatories)
            }

            if (!ListUtils.isEmpty((settings.deliveryCustomFields))) {
                mCustomFields = realm.copyFromRealm(settings.deliveryCustomFields)
            }

            Unit
        }
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning no view here means Android never calls onViewCreated for this pass.
        if (isPoppingBackStack()) {
            return null
        }
        return inflater.inflate(R.layout.fragment_take_away_delivery_chooser, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        btnContinue.setOnClickListener(this)
        btnCreateLocation.setOnClickListener(this)
        btnDeliveryType.setOnClickListener(this)
        btnPickupType.setOnClickListener(this)
        // Must be read before initRecyclerView, which creates the adapter on first use.
        val isFirstView = mAdapter == null
        initRecyclerView()
        // Restoring must run after initRecyclerView, because it writes into mAdapter. For a guest
        // user, the passed-in location becomes the only list entry, since no server fetch runs.
        // A recreated view keeps the choices made and only shows them again.
        if (isFirstView) restoreLastState() else {
            checkViewsVisibility()
            setDeliveryDetails(mAdapter?.selectedLocation)
        }
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.take_away_delivery_type))
    }

    private fun restoreLastState() {
        // Only the strings "delivery" and "pick_up" are recognised; any other value or a missing
        // argument leaves the type at TYPE_NONE. Because the type starts at TYPE_NONE, the toggle
        // in setCurrentDeliveryType always sets the type here instead of clearing it.
        arguments?.getString(ARG_DELIVERY_TYPE)?.let {
            if (it == "delivery") {
                setCurrentDeliveryType(TYPE_DELIVERY)
                val location = arguments?.getParcelable<DeliveryLocation>(ARG_DELIVERY_LOCATION)
                if (location != null) {
                    if (!UserToken.isAuthorized()) {
                        val list = DeliveryLocation.DeliveryLocationList()
                        list.add(location)
                        mAdapter?.setData(list)
                    }

                    selectLocation(location)
                }
            } else if (it == "pick_up") {
                setCurrentDeliveryType(TYPE_PICKUP)
            }
        }
    }

    // Also passed to the adapter as its selection callback. It forces the address list, details
    // and Continue button visible whatever the current type, so callers that may run outside
    // delivery follow it with checkViewsVisibility.
    private fun selectLocation(location: DeliveryLocation?) {
        mAdapter?.selectedLocation = location
        scrollViewAddresses.visibility = View.VISIBLE
        rlDetailsContainer.visibility = View.VISIBLE
        btnContinue.visibility = View.VISIBLE
        setDeliveryDetails(location)
    }

    // A null location leaves the previous text and click listener in place. Tapping the details
    // opens the address editor for this location.
    private fun setDeliveryDetails(location: DeliveryLocation?) {
        location?.let {
            tvDeliveryDetails.setOnClickListener {
                startDeliveryLocationFragment(location)
            }

            // Empty values are skipped, so a location with only title "Home" and phone "123" gives
            // "<title label>: Home" and "<phone label>: 123" on two lines.
            val sb = DetailsBuilder()
                    .add(R.string.delivery_address_title, location.title)
                    .add(R.string.delivery_address, location.address)
                    .add(R.string.delivery_address_city, location.city)
                    .add(R.string.delivery_address_region, location.region)
                    .add(R.string.delivery_address_country, location.country)
                    .add(R.string.delivery_address_zip, location.zipcode)
                    .add(R.string.delivery_address_phone, location.phone)
                    .add(R.string.delivery_address_company_number, location.companyNumber)

            // Custom fields use their own title as the label instead of a string resource.
            location.customFields?.forEach {
                sb.add(it.title, it.value)
            }

            tvDeliveryDetails.text = sb.text()
        }
    }

    // Inner so it can call getString. A newline is added only before the second and later entries,
    // so the text has no leading or trailing newline.
    private inner class DetailsBuilder {
        private val sb = StringBuilder()

        fun text() = sb.toString()

        fun add(labelResId: Int, value: String?) = add(getString(labelResId), value)

        fun add(label: String, value: String?): DetailsBuilder {
            // TextUtils.isEmpty counts both null and "" as empty; a value of only spaces is still
            // shown.
            if (!TextUtils.isEmpty(value)) {
                if (sb.isNotEmpty()) {
                    sb.append("\n")
                }

                sb.append(label)
                sb.append(": ")
                sb.append(value)
            }

            return this
        }
    }

    private fun initRecyclerView() {
        if (mAdapter == null) {
            mAdapter = DeliveryLocationsAdapter(activity!!, ::selectLocation)
        }

        // The layout manager and adapter are attached again on each call because a recreated view
        // brings a new RecyclerView. Nested scrolling is off so the list scrolls with its
        // enclosing scroll view.
        rvDeliveryLocations.layoutManager = LinearLayoutManager(activity)
        rvDeliveryLocations.adapter = mAdapter
        rvDeliveryLocations.isNestedScrollingEnabled = false

        // Guests get no server list; their entries come only from the arguments or from the
        // adapter's handling of editor results.
        if (UserToken.isAuthorized()) {
            fetchDeliveryLocations()
        }
    }

    private fun fetchDeliveryLocations() {
        val listener = object : RequestListener<DeliveryLocation.DeliveryLocationList>() {
            // A failed request leaves the list and views as they were.
            override fun onRequestFailure(throwable: Throwable) {
            }

            override fun onRequestSuccess(deliveryLocations: DeliveryLocation.DeliveryLocationList?) {
                mAdapter?.setData(deliveryLocations)
                // Visibility is recomputed because the address header and the Continue button
                // depend on the list being non-empty.
                checkViewsVisibility()
            }
        }

        spiceManager.execute(DeliveryLocationsRequest(), listener)
    }

    override fun onClick(view: View) {
        when (view.id) {
            // Tapping the type that is already active deselects it.
            R.id.btnDeliveryType -> setCurrentDeliveryType(TYPE_DELIVERY)
            R.id.btnPickupType -> setCurrentDeliveryType(TYPE_PICKUP)
            R.id.btnCreateLocation -> startDeliveryLocationFragment(null)
            R.id.btnContinue -> sendResult()
        }
    }

    // Toggles: the same type again goes back to TYPE_NONE. For example, DELIVERY then a pickup tap
    // gives PICKUP and clears the selection, and DELIVERY then a delivery tap gives NONE and also
    // clears it. As a result a selected location exists only while the type is DELIVERY.
    private fun setCurrentDeliveryType(deliveryType: Int) {
        if (mCurrentDeliveryType == deliveryType) {
            mCurrentDeliveryType = TYPE_NONE
        } else {
            mCurrentDeliveryType = deliveryType
        }

        if (mCurrentDeliveryType != TYPE_DELIVERY) {
            mAdapter?.setSelectedLocation(null)
        }

        checkViewsVisibility()
    }


    // Selects the only location when the list holds exactly one; with none or several it changes
    // nothing and returns false.
    private fun autoSelectOneLocation(): Boolean {
        val locations = mAdapter?.data
        if (locations != null && locations.size == 1) {
            selectLocation(locations.first())
            return true
        }
        return false
    }

    private fun sendResult() {
        // Checks run in order: a type, then a location for delivery, then required fields, and
        // only then is the result built.
        if (mCurrentDeliveryType == TYPE_NONE) {
            showError(R.string.delivery_type_is_not_selected)
            return
        }

        if (mCurrentDeliveryType == TYPE_DELIVERY) {
            if (mAdapter?.selectedLocation == null) {
                // When exactly one location exists it is selected here, but nothing is sent; the
                // user must press Continue again after seeing it.
                if (!autoSelectOneLocation()) {
                    showError(R.string.delivery_location_is_not_selected)
                }
                return
            }
        }

        // Required fields are checked only when a location is selected. For pickup the selection
        // was cleared, so this always yields an empty string there.
        val emptyFields = emptyObligatoryFieldLabels()
        // A non-empty result means at least one required field is blank, and the dialog offers to
        // open the editor.
        if (emptyFields.isNotEmpty()) {
            showEditLocationDialog(emptyFields)
            return
        }

        val intent = Intent().apply {
            // The type is sent as its Int constant, while the arguments carry it as the string
            // "delivery" or "pick_up".
            putExtra(ARG_DELIVERY_TYPE, mCurrentDeliveryType)
            putExtra(ARG_DELIVERY_LOCATION, mAdapter?.getSelectedLocation())

            // Pickup is sent with a price of zero; delivery is sent with the price read from
            // settings.
            if (mCurrentDeliveryType == TYPE_PICKUP) {
                putExtra(ARG_DELIVERY_PRICE, 0)
            } else {
                putExtra(ARG_DELIVERY_PRICE, mDeliveryPrice)
            }
        }

        (activity as? DeliveryChooserListener)?.onDeliveryChosen(intent)
        // The result reaches the host only if the activity implements DeliveryChooserListener; the
        // fragment then removes itself.
        getFragmentManager()?.popBackStack()
    }

    // Each missing label is added with a leading newline, so the text can be appended straight
    // after the error message. For example, with required address and phone and a location with
    // only address filled, the result is a newline followed by the phone label. Without a selected
    // location it returns "".
    private fun emptyObligatoryFieldLabels(): String {
        val result = StringBuilder()
        val location = mAdapter?.getSelectedLocation()

        if (location != null) {
            mObligatoryFields?.map { it.getValue() }?.forEach {
                // Required-field keys that match none of these constants are ignored.
                when (it) {
                    DeliveryLocationFragment.OBLIGATORY_FIELD_TITLE -> appendStringToBuilder(result, R.string.delivery_address_title, location.title)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_ADDRESS -> appendStringToBuilder(result, R.string.delivery_address, location.address)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_COUNTRY -> appendStringToBuilder(result, R.string.delivery_address_country, location.country)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_REGION -> appendStringToBuilder(result, R.string.delivery_address_region, location.region)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_CITY -> appendStringToBuilder(result, R.string.delivery_address_city, location.city)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_ZIPCODE -> appendStringToBuilder(result, R.string.delivery_address_zip, location.zipcode)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_PHONE -> appendStringToBuilder(result, R.string.delivery_address_phone, location.phone)
                    DeliveryLocationFragment.OBLIGATORY_FIELD_COMPANY_NUMBER -> appendStringToBuilder(result, R.string.delivery_address_company_number, location.companyNumber)
                }
            }

            // A required custom field counts as filled only when the selected location has a
            // custom field with the same title and a non-empty value; the field's title becomes
            // the label.
            mCustomFields?.filter { obligatoryField -> obligatoryField.isObligatory() && !isDeliveryLocationContainsCustomField(obligatoryField.title) }?.forEach {
                result.append("\n")
                result.append(it.title)
            }
        }

        return result.toString()
    }

    private fun appendStringToBuilder(builder: StringBuilder, stringResId: Int, string: String?) {
        // Appends the label only when the value is null or "".
        if (TextUtils.isEmpty(string)) {
            builder.append("\n")
            builder.append(getString(stringResId))
        }
    }

    private fun isDeliveryLocationContainsCustomField(key: String?): Boolean {
        // Returns true at the first custom field whose title matches and whose value is non-empty.
        mAdapter?.getSelectedLocation()?.customFields?.forEach {
            if (it.title == key && !TextUtils.isEmpty(it.value)) {
                return true
            }
        }

        return false
    }

    private fun showEditLocationDialog(message: String) {
        // OK opens the editor for the selected location so the blank fields can be filled; its
        // result returns through onActivityResult.
        AlertDialog.Builder(activity!!)
                .setMessage(getString(R.string.error_delivery_fields_cant_be_blank) + message)
                .setPositiveButton(android.R.string.ok) { _, _ -> startDeliveryLocationFragment(mAdapter?.getSelectedLocation()) }
                .setNegativeButton(android.R.string.cancel) { dialog, _ -> dialog.dismiss() }
                .show()
    }

    private fun startDeliveryLocationFragment(location: DeliveryLocation?) {
        DeliveryLocationFragment.startInActivityForResult(this, gadgetId, location, true)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        if (requestCode == DeliveryLocationFragment.REQUEST_CODE) {
            // The adapter updates its list first, so the selection and auto-select below work on
            // the updated data.
            mAdapter?.processActivityResult(resultCode, data)

            // A removal clears the selection; any other result that carries a location makes that
            // location the selection.
            if (resultCode == DeliveryLocationFragment.RESULT_CODE_REMOVE) {
                mAdapter?.setSelectedLocation(null)
            } else if (data != null && data.hasExtra(DeliveryLocationFragment.ARG_DELIVERY_LOCATION)) {
                val location = data.getParcelableExtra<DeliveryLocation>(DeliveryLocationFragment.ARG_DELIVERY_LOCATION)
                selectLocation(location)
            }

            // After removing one of two addresses, for example, the remaining one is selected.
            // checkViewsVisibility runs last, so the current type decides the final visibility
            // after selectLocation has forced views visible.
            autoSelectOneLocation()
            checkViewsVisibility()
        }
    }

    private fun checkViewsVisibility() {
        // rlDetailsContainer and tvAddresses are set only in the delivery branch; the other
        // branches leave them as they were.
        when (mCurrentDeliveryType) {
            TYPE_NONE -> {
                ivPickupCheck.visibility = View.INVISIBLE
                ivDeliveryCheck.visibility = View.INVISIBLE
                scrollViewAddresses.visibility = View.GONE
                btnCreateLocation.visibility = View.GONE
                btnContinue.visibility = View.GONE
            }

            TYPE_PICKUP -> {
                ivPickupCheck.visibility = View.VISIBLE
                ivDeliveryCheck.visibility = View.INVISIBLE
                scrollViewAddresses.visibility = View.GONE
                btnCreateLocation.visibility = View.GONE
                btnContinue.visibility = View.VISIBLE
            }

            TYPE_DELIVERY -> {
                ivPickupCheck.visibility = View.INVISIBLE
                ivDeliveryCheck.visibility = View.VISIBLE
                scrollViewAddresses.visibility = View.VISIBLE
                btnCreateLocation.visibility = View.VISIBLE

                // The details panel shows only while a location is selected.
                if (mAdapter?.selectedLocation == null) {
                    rlDetailsContainer.visibility = View.GONE
                } else {
                    rlDetailsContainer.visibility = View.VISIBLE
                }

                val locations = mAdapter?.data
                // For delivery, Continue appears only when at least one address exists, even if
                // none is selected yet; sendResult then reports the missing selection.
                if (locations != null && !locations.isEmpty()) {
                    tvAddresses.visibility = View.VISIBLE
                    btnContinue.visibility = View.VISIBLE
                } else {
                    tvAddresses.visibility = View.GONE
                    btnContinue.visibility = View.GONE
                }
            }
        }
    }

    override fun onDestroy() {
        (activity as? DeliveryChooserListener)?.onDeliveryChosen(null)
        super.onDestroy()
    }

    // Receives either an Intent with type, location and price extras, or null.
    interface DeliveryChooserListener {
        fun onDeliveryChosen(intent: Intent?)
    }

    companion object {
        /**
         * These keys name both the fragment arguments and the result extras; the type is a String
         * in the arguments and an Int in the result.
         */
        const val ARG_DELIVERY_TYPE = "arg_delivery_type"
        const val ARG_DELIVERY_LOCATION = "arg_delivery_location"
        const val ARG_DELIVERY_PRICE = "arg_delivery_price"

        const val TYPE_NONE = 0
        const val TYPE_PICKUP = 1
        const val TYPE_DELIVERY = 2

        /**
         * initDeliveryType should be "delivery" or "pick_up" to be restored; initLocation is
         * preselected only together with "delivery".
         */
        fun newInstance(gadgetId: Long, initDeliveryType: String?, initLocation: DeliveryLocation?): TakeAwayDeliveryChooserFragment {
            val fragment = TakeAwayDeliveryChooserFragment()
            fragment.arguments = Bundle().apply {
                putLong("gadget_id", gadgetId)
                putString(ARG_DELIVERY_TYPE, initDeliveryType)
                putParcelable(ARG_DELIVERY_LOCATION, initLocation)
            }
            return fragment
        }
    }
}
