/*
 * Shows a form for creating, editing or removing a delivery address and hands the outcome back to
 * the hosting activity as an activity result. The arguments pick the mode: a parcelled
 * DeliveryLocation means edit mode, and the cart flag decides whether required fields come from
 * gadget settings or all eight standard fields become required. Fields can be filled from a Places
 * autocomplete screen or from the device position, which LocationChecker turns into a geocoded
 * Address. Saving and removing first set mResultCode. They then either call setResult straight
 * away or send a network request whose success callback calls it. setResult copies custom-field
 * text into mCustomFields, attaches them, sets the result and finishes the activity.
 */
package com.lannoren.appmakerstorenative.fragments

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.location.Address
import android.location.Location
import android.location.LocationManager
import android.os.Bundle
import android.provider.Settings
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.Toast

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.CreateDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.network.request.RemoveDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.network.request.UpdateDeliveryLocationRequest
import com.lannoren.appmakerstorenative.data.realm.DeliveryCustomField
import com.lannoren.appmakerstorenative.data.realm.GadgetSettings
import com.lannoren.appmakerstorenative.data.user_realm.UserToken
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.managers.LocationChecker
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.ThemedEditText
import com.google.android.gms.common.GoogleApiAvailability
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.Place
import com.google.android.gms.location.places.ui.PlaceAutocomplete
import com.rengwuxian.materialedittext.MaterialEditText
import kotlinx.android.synthetic.main.fragment_new_delivery_address.*

class DeliveryLocationFragment : BaseRealmGadgetFragment(), View.OnClickListener {

    // Holds every required field with mEmptyValidator. It is created in initData, so no
    // makeFieldObligatory overload may run before onViewCreated has reached initData.
    private var mMassValidator: METMassValidator? = null
    private var mEmptyValidator: METMassValidator.EmptyValidator? = null

    // Result code that setResult passes to the activity. It is 0 until a save or removal sets one
    // of the RESULT_CODE_* values.
    private var mResultCode: Int = 0

    // Location being edited. When non-null it turns on edit mode, gives the id for update and
    // remove requests, and gives the starting values of both standard and custom fields.
    private var mDeliveryLocation: DeliveryLocation? = null
    // When true, requirements and custom fields come from gadget settings; when false, all eight
    // standard fields are required and no custom fields are built.
    private var mIsOpenedFromCart: Boolean = false
    private var mIsEditMode: Boolean = false

    private lateinit var mLocationChecker: LocationChecker

    // Custom fields from gadget settings, copied out of Realm so their values can be written
    // later. It starts as an empty list, so setResult attaches an empty list when none were
    // loaded.
    private var mCustomFields: List<DeliveryCustomField>? = ArrayList()
    // Maps a custom field id to its generated edit text, so setResult can read each value back by
    // id.
    private val mCustomEditTextsMap = HashMap<Long, MaterialEditText>()


    // Built when first used, with the attached activity that shows a refused request's message.
    private val mRequestListener by lazy { object : BaseErrorRequestListener<DeliveryLocation>(activity) {
        /**
         * The location returned by the server goes to setResult, which finishes the activity; for
         * a removal setResult swaps it for mDeliveryLocation.
         */
        override fun onRequestSuccess(result: DeliveryLocation?) {
            super.onRequestSuccess(result)
            setResult(result)
        }

        /**
         * Runs after success and failure alike, so the progress indicator is cleared either way.
         */
        override fun onRequestFinished(success: Boolean) {
            super.onRequestFinished(success)
            stopProgress(false)
        }
    } }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Arguments are read before any view exists, so mIsEditMode is known when initViews and
        // initData run.
        extractArgs()
        setHasOptionsMenu(true)
        // Requires the fragment to be attached to an activity by onCreate.
        mLocationChecker = LocationChecker(activity!!)
    }

    private fun extractArgs() {
        arguments?.let {
            mIsOpenedFromCart = it.getBoolean(ARG_IS_OPENED_FROM_CART)
            mDeliveryLocation = it.getParcelable(ARG_DELIVERY_LOCATION)
        }

        // Edit mode depends only on whether a location was parcelled; missing arguments give
        // creation mode.
        mIsEditMode = mDeliveryLocation != null
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_new_delivery_address, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The order matters: initViews fills the standard fields, then initData builds the
        // validator and the custom fields, which also read mDeliveryLocation for their values.
        setListeners()
        initViews()
        initData()
    }

    //region INIT
    private fun initViews() {
        // In creation mode there is nothing to delete, so the button is hidden.
        if (!mIsEditMode) {
            btnDeleteAddress.visibility = View.GONE
        } else {
            btnDeleteAddress.setOnClickListener(this)
            fillFieldsFromObject(mDeliveryLocation!!)
        }
    }

    private fun initData() {
        // A new validator is made each time the view is created, so requirements are rebuilt from
        // scratch and do not pile up on the old views.
        mMassValidator = METMassValidator()
        mEmptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))

        if (mIsOpenedFromCart) {
            initSettings()
        } else {
            makeFieldObligatory(OBLIGATORY_FIELD_ADDRESS)
            makeFieldObligatory(OBLIGATORY_FIELD_TITLE)
            makeFieldObligatory(OBLIGATORY_FIELD_COUNTRY)
            makeFieldObligatory(OBLIGATORY_FIELD_CITY)
            makeFieldObligatory(OBLIGATORY_FIELD_ZIPCODE)
            makeFieldObligatory(OBLIGATORY_FIELD_PHONE)
            makeFieldObligatory(OBLIGATORY_FIELD_COMPANY_NUMBER)
            makeFieldObligatory(OBLIGATORY_FIELD_REGION)
        }
    }

    private fun initSettings() {
        // Without gadget settings no field is required and no custom field is shown, so validation
        // passes even on an empty form.
        gadgetSettings?.let { settings ->
            initObligatoryFields(settings)
            initCustomFields(settings)
        }
    }

    // Fills only the eight standard fields; custom field values are set in generateCustomFields.
    private fun fillFieldsFromObject(deliveryLocation: DeliveryLocation) {
        etAddress.setText(deliveryLocation.address)
        etRegion.setText(deliveryLocation.region)
        etZip.setText(deliveryLocation.zipcode)
        etPhone.setText(deliveryLocation.phone)
        etCountry.setText(deliveryLocation.country)
        etCompanyNumber.setText(deliveryLocation.companyNumber)
        etTitle.setText(deliveryLocation.title)
        etCity.setText(deliveryLocation.city)
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (mIsEditMode) {
            ActionBarUtils.setTitle(activity, getString(R.string.edit_delivery_location))
        } else {
            ActionBarUtils.setTitle(activity, getString(R.string.add_delivery_location))
        }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)

        // Only RESULT_OK fills the form; a cancelled search leaves the fields as they were.
        if (requestCode == REQUEST_CODE_AUTOCOMPLETE) {
            if (resultCode == Activity.RESULT_OK) {
                val place = PlaceAutocomplete.getPlace(activity, data!!)
                setFieldsFromPlace(place)
            } else if (resultCode == 2) {
                // autocomplete returned an error status
                val status = PlaceAutocomplete.getStatus(activity, data!!)
                Log.e(TAG, "Error: Status = " + status.toString())
            }
        } else if (requestCode == REQUEST_CODE_GPS_SETTINGS) {
            // Every return from the location settings screen tries again. If the user enabled
            // nothing, the enable-location dialog appears again.
            resolveCoordinates()
        }
    }
    //endregion


    //region DATA
    private fun openAutocompleteActivity() {
        // A repairable Play Services problem shows the platform error dialog. An unavailable
        // service is logged and shown as a toast.
        try {
            val intent = PlaceAutocomplete.IntentBuilder(2).build(activity)
            startActivityForResult(intent, REQUEST_CODE_AUTOCOMPLETE)
        } catch (e: GooglePlayServicesRepairableException) {
            GoogleApiAvailability.getInstance().getErrorDialog(activity, e.connectionStatusCode,
                    0 /* requestCode */).show()
        } catch (e: GooglePlayServicesNotAvailableException) {
            val message = "Google Play Services is not available: " + GoogleApiAvailability.getInstance().getErrorString(e.errorCode)
            Log.e(TAG, message)
            Toast.makeText(activity, message, Toast.LENGTH_SHORT).show()
        }

    }

    private fun setFieldsFromPlace(place: Place?) {
        // Clearing first stops values from an earlier pick mixing with this place. Only address,
        // title and phone are refilled.
        clearFields()
        place?.let {
            etAddress.setText(it.address)
            etTitle.setText(it.name)
            etPhone.setText(it.phoneNumber)
        }
    }

    private fun clearFields() {
        etAddress.setText(null)
        etRegion.setText(null)
        etZip.setText(null)
        etPhone.setText(null)
        etCountry.setText(null)
        etCompanyNumber.setText(null)
        etTitle.setText(null)
        etCity.setText(null)
    }

    private fun setFieldsFromGeocoderAddress(address: Address) {
        // All fields are cleared first, so ones the geocoder leaves null end up empty.
        clearFields()
        etCity.setText(address.locality)
        etCountry.setText(address.countryName)
        etPhone.setText(address.phone)
        etZip.setText(address.postalCode)
        etRegion.setText(address.adminArea)
        // For example, thoroughfare "Main St" with subThoroughfare "12" gives "Main St, 12". A
        // null thoroughfare leaves the address empty even when a house number exists.
        var addressString: String? = address.thoroughfare
        if (addressString != null && address.subThoroughfare != null) {
            addressString += ", " + address.subThoroughfare
        }
        etAddress.setText(addressString)
    }
    //endregion


    //region LISTENERS
    private fun setListeners() {
        etSearchPlaces.setOnClickListener(this)
        btnNavigation.setOnClickListener(this)
        btnDeleteAddress.setOnClickListener(this)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.etSearchPlaces -> openAutocompleteActivity()
            R.id.btnNavigation -> resolveCoordinates()
            R.id.btnDeleteAddress -> showRemoveAddressAlert()
        }
    }

    private fun resolveCoordinates() {
        // If no LocationManager can be obtained, the click does nothing.
        val locationManager = activity?.getSystemService(Context.LOCATION_SERVICE) as LocationManager?
        locationManager?.let {
            // The network provider is tried before GPS. When both are off, a dialog offers the
            // location settings screen, whose return comes back through onActivityResult.
            if (it.isProviderEnabled(LocationManager.NETWORK_PROVIDER)) {
                requestSingleLocationUpdate(LocationManager.NETWORK_PROVIDER)
            } else if (it.isProviderEnabled(LocationManager.GPS_PROVIDER)) {
                requestSingleLocationUpdate(LocationManager.GPS_PROVIDER)
            } else {
                activity?.let {
                    AlertDialog.Builder(it)
                            .setTitle(getString(R.string.setting))
                            .setMessage(getString(R.string.now_gps_off_enable_it))
                            .setNegativeButton(getString(R.string.cancel)) { dialog, _ -> dialog.dismiss() }
                            .setPositiveButton(getString(R.string.ok)) { dialog, which ->
                                val intent = Intent(Settings.ACTION_LOCATION_SOURCE_SETTINGS)
                                startActivityForResult(intent, REQUEST_CODE_GPS_SETTINGS)
                            }
                            .show()
                }
            }
        }
    }

    private fun requestSingleLocationUpdate(provider: String) {

        // The callback is replaced on each request, so only the latest request's callback is used.
        mLocationChecker.setCallback(object : LocationChecker.LocationCheckerCallback {
            // Raw coordinates are ignored; only the geocoded address fills the form.
            override fun onLocationChanged(location: Location) {}

            override fun onError() {
                stopProgress(false)
                showError()
            }

            override fun onAddressReceived(address: Address?) {
                // The address can arrive after the fragment has been detached. In that case the
                // result is dropped instead of touching its views.
                if (isAdded) {
                    stopProgress(false)

                    address?.let {
                        setFieldsFromGeocoderAddress(it)
                    }
                    // A null address leaves the form unchanged and shows the location error toast.
                    if (address == null) showError()
                }
            }
        })
        mLocationChecker.connect(false, true)
        // Progress started here is stopped by onError or onAddressReceived.
        startProgress()

    }
    //endregion


    //region FIELDS
    private fun initObligatoryFields(settings: GadgetSettings) {
        if (!ListUtils.isEmpty(settings.locationObligatories)) {
            // Each entry's value is one of the OBLIGATORY_FIELD_* keys; values matching no key are
            // ignored by makeFieldObligatory.
            for (obligatoryField in settings.locationObligatories!!) {
                val fieldName = obligatoryField.value
                makeFieldObligatory(fieldName)
            }
        }
    }


    private fun makeFieldObligatory(key: String) {

        // Maps a settings key to its edit text and hint; any other key falls through and nothing
        // is made required.
        when (key) {
            OBLIGATORY_FIELD_ADDRESS -> makeFieldObligatory(etAddress, R.string.delivery_address)
            OBLIGATORY_FIELD_TITLE -> makeFieldObligatory(etTitle, R.string.delivery_address_title)
            OBLIGATORY_FIELD_COUNTRY -> makeFieldObligatory(etCountry, R.string.delivery_address_country)
            OBLIGATORY_FIELD_CITY -> makeFieldObligatory(etCity, R.string.delivery_address_city)
            OBLIGATORY_FIELD_ZIPCODE -> makeFieldObligatory(etZip, R.string.delivery_address_zip)
            OBLIGATORY_FIELD_PHONE -> makeFieldObligatory(etPhone, R.string.delivery_address_phone)
            OBLIGATORY_FIELD_COMPANY_NUMBER -> makeFieldObligatory(etCompanyNumber, R.string.delivery_address_company_number)
            OBLIGATORY_FIELD_REGION -> makeFieldObligatory(etRegion, R.string.delivery_address_region)
        }
    }

    private fun makeFieldObligatory(materialEditText: MaterialEditText?, hint: String) {
        // Adds the empty-value check, marks the hint with an asterisk and forces the field
        // visible. For example, a hint of "City" becomes "City *".
        mMassValidator!!.add(materialEditText, mEmptyValidator)
        materialEditText!!.hint = "$hint *"
        materialEditText.visibility = View.VISIBLE
    }

    private fun makeFieldObligatory(materialEditText: MaterialEditText?, hintResId: Int) {
        val hint = getString(hintResId)
        makeFieldObligatory(materialEditText, hint)
    }
    //endregion


    //region CUSTOM FIELDS
    private fun initCustomFields(settings: GadgetSettings) {
        if (!ListUtils.isEmpty(settings.deliveryCustomFields)) {
            // copyFromRealm returns detached copies, so setResult can assign values without a
            // Realm transaction.
            mCustomFields = getRealm().copyFromRealm(settings.deliveryCustomFields)

            generateCustomFields()
        }
    }


    private fun generateCustomFields() {
        // Removing old views first keeps a rebuilt view from holding duplicate custom fields; map
        // entries with the same id are overwritten.
        llCustomViewsContainer.removeAllViews()

        mCustomFields?.let { customFields ->
            for (customField in customFields) {
                val customEditText = ThemedEditText(activity)
                mCustomEditTextsMap[customField.id] = customEditText
                customEditText.hint = customField.title
                llCustomViewsContainer.addView(customEditText)
                if (customField.isObligatory) {
                    makeFieldObligatory(customEditText, customField.title)
                }

                // In edit mode a saved custom field with the same id supplies the starting text.
                // For example, id 7 with value "Gate B" fills the field for id 7.
                var valueField: DeliveryCustomField? = null
                if (mDeliveryLocation != null) {
                    mDeliveryLocation?.let { valueField = it.customFields?.firstOrNull { customField.id == it.id } }
                }
                if (valueField != null) {
                    customEditText.setText(valueField?.value)
                }
            }
        }

    }
    //endregion


    private fun showError() {
        Toaster.showError(activity, R.string.take_away_error_location)
    }

    //region REMOVE DELIVERY
    private fun showRemoveAddressAlert() {
        // Needs an attached context; the location is removed only after OK is pressed.
        AlertDialog.Builder(context!!)
                .setMessage(R.string.message_delivery_address_will_be_removed)
                .setNegativeButton(android.R.string.cancel, null)
                .setPositiveButton(android.R.string.ok) { dialog, which -> removeDeliveryLocation() }
                .show()
    }

    private fun removeDeliveryLocation() {
        mResultCode = RESULT_CODE_REMOVE

        // Without a stored token the removal is only reported to the caller; otherwise the server
        // removes it and mRequestListener reports it.
        if (TextUtils.isEmpty(UserToken.getStaticToken())) {
            setResult(mDeliveryLocation)
        } else {
            startProgress()
            // Reachable only in edit mode, because the delete button is hidden otherwise, so
            // mDeliveryLocation is set.
            spiceManager.execute(RemoveDeliveryLocationRequest(mDeliveryLocation!!.id), mRequestListener)
        }
    }
    //endregion


    //region MENU
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater!!.inflate(R.menu.delivery_location_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // Save is handled here, but the base class result is still returned for every item.
        if (item!!.itemId == R.id.action_save) {
            saveDeliveryLocation()
        }
        return super.onOptionsItemSelected(item)
    }
    //endregion


    private fun saveDeliveryLocation() {

        // A blank title falls back to the address text before validation, so a required title
        // passes when the address is filled.
        if (etTitle.text.isBlank()) {
            etTitle.setText(etAddress.text)
        }

        // When any required field is empty the save stops here, and the validator flags the
        // fields.
        if (mMassValidator!!.validate()) {

            val deliveryLocation = updatedDeliveryLocation()

            if (mIsEditMode) {
                mResultCode = RESULT_CODE_UPDATE
            } else {
                mResultCode = RESULT_CODE_CREATE
            }

            // Without authorization the location is only returned to the caller, with no network
            // request.
            if (!UserToken.isAuthorized()) {
                setResult(deliveryLocation)
            } else {

                startProgress()
                if (mIsEditMode) {
                    // Update sends a newly built location along with the stored id, so fields left
                    // blank are not taken from the old location.
                    spiceManager.execute(UpdateDeliveryLocationRequest(deliveryLocation, mDeliveryLocation!!.id), mRequestListener)
                } else {
                    spiceManager.execute(CreateDeliveryLocationRequest(deliveryLocation), mRequestListener)
                }
            }
        }

    }

    // Builds a new DeliveryLocation and copies only fields that are not blank. Text of only spaces
    // counts as blank, and blank fields keep whatever defaults DeliveryLocation has.
    private fun updatedDeliveryLocation(): DeliveryLocation {
        val deliveryLocation = DeliveryLocation()

        if (!etAddress.text.isBlank()) {
            deliveryLocation.address = etAddress.text.toString()
        }
        if (!etCity.text.isBlank()) {
            deliveryLocation.city = etCity.text.toString()
        }
        if (!etCompanyNumber.text.isBlank()) {
            deliveryLocation.companyNumber = etCompanyNumber.text.toString()
        }
        if (!etCountry.text.isBlank()) {
            deliveryLocation.country = etCountry.text.toString()
        }
        if (!etPhone.text.isBlank()) {
            deliveryLocation.phone = etPhone.text.toString()
        }
        if (!etZip.text.isBlank()) {
            deliveryLocation.zipcode = etZip.text.toString()
        }
        if (!etRegion.text.isBlank()) {
            deliveryLocation.region = etRegion.text.toString()
        }
        if (!etTitle.text.isBlank()) {
            deliveryLocation.title = etTitle.text.toString()
        }

        return deliveryLocation
    }


    // Hides the keyboard and copies each custom edit text's text into its matching custom field.
    // It then attaches the custom fields to the location, returns it under ARG_DELIVERY_LOCATION
    // with mResultCode, and finishes the activity.
    private fun setResult(deliveryLocation: DeliveryLocation?) {
        var deliveryLocation = deliveryLocation

        KeyboardUtil.hide(view)

        // A removal always returns the location that was being edited, whatever the server sent
        // back.
        if (mResultCode == RESULT_CODE_REMOVE) deliveryLocation = mDeliveryLocation

        mCustomFields?.let { customFields ->
            for (customfield in customFields) {
                val editText = mCustomEditTextsMap.get(customfield.id)
                editText?.let { customfield.value = it.text.toString() }
            }
        }

        val result = Intent()
        // A non-null location is required here; creation and update results must carry one.
        deliveryLocation!!.customFields = mCustomFields
        result.putExtra(ARG_DELIVERY_LOCATION, deliveryLocation)
        activity?.setResult(mResultCode, result)
        activity?.finish()
    }


    companion object {

        val TAG = "TakeAwayCartFragment"

        /**
         * These codes tell the autocomplete and location settings returns apart in
         * onActivityResult.
         */
        private val REQUEST_CODE_AUTOCOMPLETE = 23
        private val REQUEST_CODE_GPS_SETTINGS = 1

        /**
         * The caller compares the result code against these values to know whether the returned
         * location was updated, removed or created.
         */
        val RESULT_CODE_UPDATE = 3
        val RESULT_CODE_REMOVE = 5
        val RESULT_CODE_CREATE = 4

        /**
         * Request code that startInActivityForResult uses, so the calling fragment can recognise
         * the result.
         */
        val REQUEST_CODE = 45

        val ARG_IS_OPENED_FROM_CART = "is_opened_from_cart"
        val ARG_DELIVERY_LOCATION = "delivery_location_arg"

        /**
         * Keys that gadget settings list in locationObligatories to make the matching standard
         * field required.
         */
        val OBLIGATORY_FIELD_ADDRESS = "address"
        val OBLIGATORY_FIELD_TITLE = "title"
        val OBLIGATORY_FIELD_COUNTRY = "country"
        val OBLIGATORY_FIELD_CITY = "city"
        val OBLIGATORY_FIELD_ZIPCODE = "zipcode"
        val OBLIGATORY_FIELD_PHONE = "phone"
        val OBLIGATORY_FIELD_COMPANY_NUMBER = "company_number"
        val OBLIGATORY_FIELD_REGION = "region"

        /**
         * Opens a ThemedActivity that hosts this fragment with the gadget id, the location and the
         * cart flag. A null location opens the form in creation mode, and the result arrives in
         * fragmentContext's onActivityResult under REQUEST_CODE.
         */
        fun startInActivityForResult(fragmentContext: Fragment, gadgetId: Long, deliveryLocation: DeliveryLocation?, isOpenedFromCart: Boolean) {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putParcelable(ARG_DELIVERY_LOCATION, deliveryLocation)
            args.putBoolean(ARG_IS_OPENED_FROM_CART, isOpenedFromCart)
            fragmentContext.startActivityForResult(ThemedActivity.getStartIntent(fragmentContext.activity!!, DeliveryLocationFragment::class.java.name, args), REQUEST_CODE)
        }
    }

}
