/*
 * Shows a form for creating a new information article inside a category, or for editing an
 * existing article, and sends it to the server in one create-or-update request. The item passed to
 * newInstance sets the mode: a category means create, and anything else means edit, with the views
 * filled from the item. Clicks on the form start the place picker, the tags dialog or the image
 * chooser. Their results return through onActivityResult and are kept in fields until saving. Each
 * contact row is wrapped in a ContactHolder kept in mContactHolders. saveItem validates the form,
 * builds the JSON body from the fields and holders, and leaves the screen when the request
 * succeeds.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.design.widget.Snackbar
import android.support.design.widget.TextInputEditText
import android.support.design.widget.TextInputLayout
import android.text.InputType
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.InfoCreateUpdateItemRequest
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.google.android.gms.common.GooglePlayServicesNotAvailableException
import com.google.android.gms.common.GooglePlayServicesRepairableException
import com.google.android.gms.location.places.ui.PlacePicker
import com.google.gson.JsonArray
import com.google.gson.JsonObject
import com.google.gson.JsonPrimitive
import com.rengwuxian.materialedittext.MaterialEditText

import java.io.File

class CreateItemFragment : BaseAppFragment(), View.OnClickListener {

    /**
     * Tag text from the tags dialog, or from the item in edit mode; it is sent as "tag_list" only
     * when not empty.
     */
    private var mTags: String? = null
    private var mGadgetId: Long = 0
    private var mChooseImageHelper: ChooseImageHelper? = null
    private var mAddress: String? = null
    private var mLatitude: Double? = null
    private var mLongitude: Double? = null
    /**
     * Path of a newly picked local image, passed to the request as it is; it stays null until the
     * image chooser returns a path.
     */
    private var mPicturePath: String? = null

    /**
     * The argument item: the target category when creating, the article itself when editing; its
     * id is used in both modes.
     */
    private lateinit var item: RealmInformationItem
    /**
     * Holds one entry per contact row added to the form; in edit mode, removed rows stay here
     * flagged so that their ids can be sent for removal.
     */
    private val mContactHolders = ArrayList<ContactHolder>()
    private var mIsEdit: Boolean = false

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)

        // Created here so it exists before any click calls selectImage and before any permission
        // or activity result is forwarded to it.
        mChooseImageHelper = ChooseImageHelper(this)

        // Must run in onCreate, before onViewCreated reads mIsEdit and initViews reads item;
        // arguments!! throws if the fragment was not built through newInstance.
        extractArgs()

        setHasOptionsMenu(true)
    }

    private fun extractArgs() {
        val args = arguments!!
        mGadgetId = args.getLong("gadget_id")
        item = args.getParcelable(ARG_ITEM)
        mIsEdit = !item.isCategory
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?,
                              savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_information_create_item, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        requireView().findViewById<ImageView>(R.id.ivPicture).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvCreateLocation).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvTags).setOnClickListener(this)

        requireView().findViewById<TextView>(R.id.tvAddPhone).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddEmail).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvAddLink).setOnClickListener(this)

        // Only edit mode fills the views from the item; in create mode they keep their layout
        // defaults.
        if (mIsEdit) {
            ActionBarUtils.setTitle(activity, getString(R.string.edit_article))
            initViews()
        } else {
            ActionBarUtils.setTitle(activity, getString(R.string.create_article))
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int,
                                            permissions: Array<String>,
                                            grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)

        // Forwarded so the helper can finish an image pick that was waiting on a permission
        // request.
        mChooseImageHelper?.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    private fun initViews() {
        val etTitle = requireView().findViewById<TextInputEditText>(R.id.etTitle)
        etTitle.setText(item.title)

        val etDescription = requireView().findViewById<EditText>(R.id.etDescription)
        etDescription.setText(item.description)

        if (!ListUtils.isEmpty(item.tags)) {
            mTags = item.tagsFromList!!.toString()
            val tvTags = requireView().findViewById<TextView>(R.id.tvTags)
            tvTags.text = mTags
        }

        val contacts = item.contacts
        if (contacts != null) {
            for (contact in contacts) {
                val button = when (contact.itemType) {
                    "email" -> R.id.tvAddEmail
                    "link" -> R.id.tvAddLink
                    else -> R.id.tvAddPhone
                }
                // addContactView attaches the row and registers the holder, so a filled row is
                // included in the next save.
                val holder = addContactView(button)

                holder.etTitle.setText(contact.label)
                holder.etValue.setText(contact.value)
                holder.type = contact.itemType
                // Keeping the server id means saving sends it as "id", and removing the row lists
                // it under remove_contacts.
                holder.id = contact.id
            }
        }

        if (item.originalPhoto != null) {
            Glider.show(activity, item.originalPhoto,
                    requireView().findViewById(R.id.ivPicture))
        }

        if (!TextUtils.isEmpty(item.address)) {
            mAddress = item.address
            val tvAddress = requireView().findViewById<TextView>(R.id.tvCreateLocation)
            tvAddress.text = mAddress
        }
        // The coordinates are copied even when the address is empty, so an edit that never opens
        // the place picker sends the stored values back.
        mLatitude = item.latitude
        mLongitude = item.longitude
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Cancelled or failed results are dropped here, so tags, place and picture keep their
        // previous values.
        if (resultCode != Activity.RESULT_OK) {
            return
        }
        // The request codes must all differ, since only the first matching branch runs.
        when (requestCode) {
            PLACE_PICKER_REQUEST -> processPlacePickerResults(data)
            InformationDialogAddTagsFragment.REQUEST_CODE -> processTagsResults(data)
            // image chooser request codes (camera / gallery)
            ChooseImageHelper.REQUEST_CAMERA, ChooseImageHelper.REQUEST_GALLERY ->
                processImageChooserResults(requestCode, data)
        }
    }

    private fun processTagsResults(data: Intent?) {
        mTags = data?.getStringExtra(InformationDialogAddTagsFragment.TAGS_ARG)
        // A missing or empty extra puts the placeholder label back; mTags is then null or empty
        // and is left out of the JSON.
        if (TextUtils.isEmpty(mTags)) {
            requireView().findViewById<TextView>(R.id.tvTags).setText(R.string.tags_title)
        } else {
            requireView().findViewById<TextView>(R.id.tvTags).text = mTags
        }
    }

    private fun processPlacePickerResults(data: Intent?) {
        // data!! depends on the RESULT_OK check in onActivityResult having passed.
        val place = PlacePicker.getPlace(activity, data!!)
        if (place != null) {
            mAddress = place.address.toString()
            val latLng = place.latLng
            mLatitude = latLng.latitude
            mLongitude = latLng.longitude
            requireView().findViewById<TextView>(R.id.tvCreateLocation).text = mAddress
        }
    }

    private fun processImageChooserResults(requestCode: Int, data: Intent?) {
        // A null return from the helper clears mPicturePath and leaves the shown picture as it is.
        mPicturePath = mChooseImageHelper?.onActivityResult(requestCode, data)
        mPicturePath?.let {
            Glider.show(activity, File(it), requireView().findViewById(R.id.ivPicture))
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.tvCreateLocation -> runPlacePicker()
            R.id.tvAddPhone -> addContactView(R.id.tvAddPhone)
            R.id.tvAddEmail -> addContactView(R.id.tvAddEmail)
            R.id.tvAddLink -> addContactView(R.id.tvAddLink)
            R.id.tvTags -> showTagsDialog()
            R.id.ivPicture -> mChooseImageHelper?.selectImage()
        }
    }

    private fun showTagsDialog() {
        val dialogAddTags = InformationDialogAddTagsFragment.newInstance(mTags)
        // Setting the target fragment routes the dialog's result to this fragment's
        // onActivityResult under REQUEST_CODE.
        dialogAddTags.setTargetFragment(this, InformationDialogAddTagsFragment.REQUEST_CODE)
        dialogAddTags.show(fragmentManager, null)
    }

    private fun runPlacePicker() {
        val builder = PlacePicker.IntentBuilder()
        try {
            // If building the intent throws either exception, the stack trace is printed and no
            // picker starts, so the location stays as it was.
            startActivityForResult(builder.build(activity),
                    PLACE_PICKER_REQUEST)
        } catch (e: GooglePlayServicesRepairableException) {
            e.printStackTrace()
        } catch (e: GooglePlayServicesNotAvailableException) {
            e.printStackTrace()
        }
    }

    /**
     * Builds one contact row for the given button id, sets its type, input type, validators and
     * icon, adds it to the container and returns the holder so initViews can fill it.
     */
    private fun addContactView(button: Int): ContactHolder {
        // Inflating against the container with attachToRoot false gives the row the container's
        // layout params; the row is then added by hand below.
        val itemView = LayoutInflater.from(activity).inflate(
                R.layout.fragment_gadget_information_contact,
                requireView().findViewById(R.id.llContactsContainer), false)
        val holder = ContactHolder(itemView)

        val emptyMessage = getString(R.string.formvalidations_empty)
        // One validator instance is shared by the label and value fields; the email and link
        // branches add a second check to the value field only.
        val emptyValidator = METMassValidator.EmptyValidator(emptyMessage)
        holder.etTitle.addValidator(emptyValidator)
        holder.etValue.addValidator(emptyValidator)

        val drawableId: Int = when (button) {
            R.id.tvAddPhone -> {
                holder.type = "phone"
                holder.etValue.inputType = InputType.TYPE_CLASS_PHONE

                R.drawable.ic_phone_dark
            }
            R.id.tvAddEmail -> {
                holder.type = "email"
                holder.etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS
                val emailMessage = getString(R.string.formvalidations_not_email)
                holder.etValue.addValidator(METMassValidator.EmailValidator(emailMessage))

                R.drawable.ic_email_dark
            }
            R.id.tvAddLink -> {
                holder.type = "link"
                holder.etValue.inputType = InputType.TYPE_CLASS_TEXT or InputType.TYPE_TEXT_VARIATION_URI
                holder.etValue.setText("http://")
                val beginValidMessage = getString(R.string.formvalidations_not_link)
                holder.etValue.addValidator(METMassValidator.LinkValidator(beginValidMessage))
                R.drawable.ic_link_dark
            }
            else -> 0
        }
        if (drawableId > 0) {
            holder.etValue.setCompoundDrawablesWithIntrinsicBounds(drawableId, 0, 0, 0)
        }

        requireView().findViewById<LinearLayout>(R.id.llContactsContainer).addView(itemView)
        mContactHolders.add(holder)

        // The row leaves the screen at once. In edit mode the holder stays, flagged, so its id can
        // be removed on the server. In create mode it is dropped. A row added and then removed
        // during an edit has id 0, so it is neither saved nor sent for removal.
        itemView.findViewById<View>(R.id.ivRemove).setOnClickListener {
            requireView().findViewById<LinearLayout>(R.id.llContactsContainer).removeView(holder.view)
            if (mIsEdit) {
                holder.isMarkedForDestroy = true
            } else {
                mContactHolders.remove(holder)
            }
        }
        return holder
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.information_create_item_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item != null && item.itemId == R.id.menu_item_save) {
            saveItem()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun saveItem() {
        KeyboardUtil.hide(requireView().findViewById(R.id.etDescription))

        val etTitle = requireView().findViewById<TextInputEditText>(R.id.etTitle)
        val title = etTitle.text.toString()
        // The title is checked first and returns early, so contact rows are validated only once
        // the title is non-empty; a title of only spaces passes this check.
        if (title.isEmpty()) {
            requireView().findViewById<TextInputLayout>(R.id.tilTitle).error = getString(R.string.formvalidations_empty)
            return
        } else {
            // Clears an error left over from an earlier failed attempt.
            requireView().findViewById<TextInputLayout>(R.id.tilTitle).isErrorEnabled = false
        }

        var hasError = false
        // Every holder is validated, with no early exit, so each invalid field shows its own error
        // at once. Holders flagged for destroy are skipped, since their views are gone.
        for (holder in mContactHolders) {
            if (!holder.isMarkedForDestroy && !holder.validate()) {
                hasError = true
            }
        }

        if (hasError) {
            Snackbar.make(requireView(), R.string.please_fix_errors_and_try_again,
                    Snackbar.LENGTH_SHORT).show()
            return
        }

        // The body is {"widget_information_data": {...}, "remove_contacts": [...]}; the removal
        // list sits beside the widget object, not inside it.
        val parentJson = JsonObject()
        val widgetJson = JsonObject()
        parentJson.add("widget_information_data", widgetJson)

        widgetJson.addProperty("title", title)
        if (!TextUtils.isEmpty(mTags)) {
            widgetJson.addProperty("tag_list", mTags)
        }
        // Gson stores a null value as JSON null, so these three keys are present even when no
        // place was chosen.
        widgetJson.addProperty("address", mAddress)
        widgetJson.addProperty("latitude", mLatitude)
        widgetJson.addProperty("longitude", mLongitude)

        val description = requireView().findViewById<EditText>(R.id.etDescription).text.toString()
        if (!TextUtils.isEmpty(description)) {
            widgetJson.addProperty("description", description)
        }

        if (mContactHolders.isNotEmpty()) {
            val saveArray = JsonArray()
            val destroyArray: MutableList<Long> = ArrayList()

            for (holder in mContactHolders) {
                if (holder.isMarkedForDestroy) {
                    // Only ids above 0 belong to contacts saved on the server; flagged rows
                    // without one are skipped.
                    if (holder.id > 0) {
                        destroyArray.add(holder.id)
                    }
                } else {
                    val label = holder.etTitle.text.toString()
                    val value = holder.etValue.text.toString()

                    val contact = JsonObject()
                    contact.apply {
                        if (holder.id > 0) {
                            addProperty("id", holder.id)
                        }
                        addProperty("item_type", holder.type)
                        addProperty("label", label)
                        addProperty("value", value)
                        addProperty("as_typed", true)
                    }

                    saveArray.add(contact)
                }
            }
            // Empty arrays are left out, so an edit in which every contact was removed sends only
            // remove_contacts.
            if (saveArray.size() != 0) {
                widgetJson.add("contacts_attributes", saveArray)
            }
            if (destroyArray.isNotEmpty()) {
                val array = JsonArray()
                for (id in destroyArray) {
                    array.add(JsonPrimitive(id))
                }
                saveArray.map {
                    JsonPrimitive(id)
                }

                parentJson.add("remove_contacts", array)
            }
        }

        startProgress()

        // Edit mode passes the article id to the request; create mode puts the category id into
        // the JSON body instead and omits the id argument.
        val request = if (mIsEdit) {
            InfoCreateUpdateItemRequest(mGadgetId, parentJson, mPicturePath, item.id)
        } else {
            widgetJson.addProperty("category_id", item.id)
            InfoCreateUpdateItemRequest(mGadgetId, parentJson, mPicturePath)
        }

        spiceManager.execute(request, object : BaseErrorRequestListener<RealmInformationItem>(activity) {
            override fun onRequestFinished(success: Boolean) {
                super.onRequestFinished(success)
                // The progress started before the request is stopped whether it succeeded or
                // failed.
                stopProgress(false)
                // isAdded guards against the fragment having been detached while the request ran;
                // on failure the form stays open with its input, so the user can retry.
                if (success && isAdded) {
                    activity!!.onBackPressed()
                }
            }
        })
    }

    /**
     * Ties one inflated contact row to its server id, type and removal flag; the view is kept so
     * the remove click can detach it.
     */
    private class ContactHolder(internal var view: View) {

        val etTitle: MaterialEditText = view.findViewById(R.id.etTitle)
        val etValue: MaterialEditText = view.findViewById(R.id.etValue)

        /**
         * 0 means the contact has not been saved on the server yet, which leaves out "id" when
         * saving and keeps it off the removal list.
         */
        var id = 0L
        var type: String? = null
        var isMarkedForDestroy = false

        /**
         * The && stops early, so when the label fails, the value field is not validated and the
         * row shows at most one error per save attempt.
         */
        fun validate(): Boolean {
            return etTitle.validate() && etValue.validate()
        }
    }

    companion object {

        /**
         * Must not equal the tags or image chooser request codes, because onActivityResult
         * dispatches on these values.
         */
        private val PLACE_PICKER_REQUEST = 1

        val ARG_ITEM = "arg_item"

        /**
         * Fills both argument keys that extractArgs reads; the fragment should be built only
         * through this method.
         */
        fun newInstance(gadgetId: Long, item: RealmInformationItem): CreateItemFragment {
            val arguments = Bundle()
            arguments.putLong("gadget_id", gadgetId)
            arguments.putParcelable(ARG_ITEM, item)
            val fragment = CreateItemFragment()
            fragment.arguments = arguments
            return fragment
        }
    }
}
