/*
 * Shows an editable profile form for the signed-in user, filled from the locally stored user, and
 * sends the edited values to the server. The app status lists which standard fields appear and
 * which are obligatory, and adds one text box per custom field; fillFields later walks the same
 * list, so only those fields go into the request. When the view is created it starts a country
 * request and a profile request: the country reply refreshes the spinner, and the profile reply
 * decides whether the Facebook button shows and whether it links or unlinks. Submit runs both
 * validators, builds the request and shows a progress dialog that the update callbacks dismiss.
 * Image picks and Facebook login results come back through onActivityResult.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Dialog
import android.content.Intent
import android.graphics.Bitmap
import android.os.Bundle
import android.util.Base64
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.LoginCountriesSpinnerAdapter
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.login.LoginUser
import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.CountriesListRequest
import com.lannoren.appmakerstorenative.data.network.request.EndUserAuthLinkRequest
import com.lannoren.appmakerstorenative.data.network.request.LoginShowProfileRequest
import com.lannoren.appmakerstorenative.data.network.request.UpdateUserRequest
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.managers.FacebookManager
import com.lannoren.appmakerstorenative.utils.BitmapUtils
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.TagLog
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ThemedEditText
import com.facebook.AccessToken
import com.facebook.AccessTokenTracker
import com.rengwuxian.materialedittext.MaterialEditText
import kotlinx.android.synthetic.main.fragment_login_edit_profile.*
import org.jetbrains.anko.indeterminateProgressDialog
import java.io.ByteArrayOutputStream
import java.io.File
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TreeMap

class LoginEditProfile : BaseAppFragment(), View.OnClickListener {

    /**
     * The rows read from the realm by initCountries. fillFields indexes this list by spinner
     * position, so it must be the same list the spinner adapter holds.
     */
    private var mCountriesList: List<Country>? = null
    /**
     * File path of an image picked in this session, turned into a File for the preview and read
     * again on submit. While it stays null no profile image is sent.
     */
    private var mImageUri: String? = null
    private var mChooseImageHelper: ChooseImageHelper? = null
    /**
     * Stays null when the app has no custom fields; validateAndPost then treats custom fields as
     * passed.
     */
    private var mCustomFieldsValidator: METMassValidator? = null
    private var mValidator: METMassValidator? = null
    private var progressDialog: Dialog? = null
    /**
     * Custom field id to its text box. The TreeMap keeps ids in ascending order, so the values
     * sent later follow id order rather than screen order.
     */
    private var mSortedMapCustomFields: TreeMap<Long, EditText>? = null
    private var mFacebookManager: FacebookManager? = null
    /**
     * Set from the profile reply and from each successful link or unlink; it chooses the action
     * and the label of the Facebook button.
     */
    private var mIsFacebookLinked: Boolean = false
    private var mSocialModels: List<SocialModel>? = null
    /**
     * Country id of the stored user. It stays 0 until initFields runs with a stored user, and
     * initCountries selects the spinner row with this id.
     */
    private var mUserCountry: Long = 0L


    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Created here, before any view exists, so that fetchUser and onActivityResult can use it.
        mFacebookManager = FacebookManager(activity)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_edit_profile, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Both requests start before initFields, but their replies only touch the spinner and the
        // Facebook button. The form fields themselves come from the stored user.
        fetchCountries()
        fetchUser()

        btnCancel.setOnClickListener(this)
        btnSubmit.setOnClickListener(this)
        btnAvatar.setOnClickListener(this)
        btnFacebook.setOnClickListener(this)
        // The date picker accepts no birthdate later than the moment the view was created.
        datePickerBirthdate.setMaxDate(Date().time)

        // Created before any click can reach btnAvatar, which calls selectImage on it.
        mChooseImageHelper = ChooseImageHelper(this)
        initFields()
    }

    private fun fetchCountries() {
        spiceManager.execute(CountriesListRequest(), object : RequestListener<Country.CountryList>() {
            override fun onRequestSuccess(countryList: Country.CountryList?) {
                // The country list in the reply is not read: initCountries reloads all Country
                // rows from the realm. It is skipped once the fragment is detached, because it
                // touches views.
                if (isAdded) {
                    initCountries()
                }
            }

            override fun onRequestFailure(throwable: Throwable) {}
        })
    }

    private fun fetchUser() {
        spiceManager.execute(LoginShowProfileRequest(), object : RequestListener<RealmUser>() {
            override fun onRequestSuccess(loginUser: RealmUser?) {
                if (isAdded && loginUser != null) {
                    // The button is only made visible here, so it stays in its layout state if
                    // this request fails or returns no user.
                    if (mFacebookManager!!.hasActiveAppId())
                        btnFacebook.visibility = View.VISIBLE
                    mSocialModels = loginUser.socialModelsList
                    // Linked means any social model with the Facebook provider exists. An empty or
                    // null list counts as not linked.
                    mIsFacebookLinked = isSocialModelLinked(FacebookManager.PROVIDER)
                    setFacebookBtnText()
                }
            }

            override fun onRequestFailure(throwable: Throwable) {}
        })
    }

    private fun initFields() {
        // Returns the stored user. If there is none, nothing in this block runs: fields stay empty
        // and no validators or custom fields are set up.
        val user = RealmUser.getUser()
        if (user != null) {
            // Has to be set before initCountries below, which matches the spinner row against it.
            mUserCountry = user.countryId
            etLogin.setText(user.login)
            etEmail.setText(user.email)
            etFirstName.setText(user.firstName)
            etLastName.setText(user.lastName)
            etPhone.setText(user.phone)
            etCity.setText(user.city)
            etZipCode.setText(user.zip)
            etAddress.setText(user.address)
            etContactEmail.setText(user.contactEmail)
            // A stored avatar switches the button to the change title. Without one, the button
            // keeps its layout text.
            if (user.avatar != null) {
                setButtonAvatarName(false)
                Glider.show(activity, user.avatar.original, ivAvatar)
            }
            // A null gender leaves both radio buttons unchecked.
            if (user.isFemale != null)
                rgGender.check(if(user.isFemale!!) R.id.radio_button_female else R.id.radio_button_male)
            // A birth value of zero or less counts as unset, and the picker keeps its default
            // date.
            if (user.birth > 0) {
                try {
                    val calendar = Calendar.getInstance(Locale.getDefault())
                    calendar.timeInMillis = user.birth
                    // Calendar months start at 0, as DatePicker.updateDate expects, so a birth on
                    // 5 March 1990 gives updateDate(1990, 2, 5).
                    datePickerBirthdate.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH))
                } catch (ignored: NumberFormatException) {
                }

            }
            // The order matters: the spinner is filled before the validation setup reads its
            // selected position, and custom fields are built last.
            initCountries()
            prepareValidationFormAndValidate()
            initCustomFields()
        }
    }

    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        // Forwarded so that a camera or gallery pick waiting on a permission can go on once it is
        // granted.
        if (mChooseImageHelper != null) mChooseImageHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
    }

    /**
     * Builds the hint shown for an obligatory field and sets it both as the hint and as the
     * floating label.
     */
    private fun setObligatoryHint(editText: ThemedEditText, originalTextRes: Int) {
        val originalText = getString(originalTextRes)
        // drop trailing colons before appending the obligatory mark
        var obligatoryString = ""
        // Walks back from the end to the last character that is not a colon. For "Email:" it keeps
        // "Email", which becomes "Email (" + obligatory text + ")". If the text is empty or all
        // colons, the loop never breaks and the prefix stays empty.
        for (i in originalText.length - 1 downTo 0) {
            if (originalText[i].toString() != ":") {
                obligatoryString = originalText.subSequence(0, i + 1).toString()
                break
            }
        }
        val obligatoryHint = obligatoryString.toString() + " (" + getString(R.string.obligatory) + ")"
        editText.setHint(obligatoryHint)
        editText.setFloatingLabelText(obligatoryHint)
    }

    /**
     * Only sets up mValidator and field visibility. The checks run when validateAndPost calls
     * validate.
     */
    private fun prepareValidationFormAndValidate() {
        mValidator = METMassValidator()
        val emptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
        val emailValidator = METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email))

        // getInstance is dereferenced right away, so this assumes the app status is already
        // stored.
        val appStatus = RealmAppStatus.getInstance()
        val endUserFields = appStatus.endUserFields
        if (endUserFields != null) {
            for (field in endUserFields) {
                val key = field.key
                val isObligatory = field.isObligatory
                // Each matched key makes its view visible. Unmatched keys are skipped, and a view
                // whose key is missing keeps the visibility set by its layout.
                when (key) {
                    LoginSignUpFragment.REG_FIELD_EMAIL -> {
                        if (isObligatory) {
                            // Both checks go on the same field, so an obligatory email has to be
                            // non-empty and in email form.
                            mValidator!!.add(etEmail, emptyValidator)
                            mValidator!!.add(etEmail, emailValidator)
                            setObligatoryHint(etEmail, R.string.email)
                        }
                        // Email is shown even when optional, but an optional email gets no format
                        // check.
                        etEmail.visibility = View.VISIBLE
                    }
                    LoginSignUpFragment.REG_FIELD_GENDER -> llGender.visibility = View.VISIBLE
                    LoginSignUpFragment.REG_FIELD_AVATAR -> llPhoto.visibility = View.VISIBLE
                    LoginSignUpFragment.REG_FIELD_NAME -> {
                        etFirstName.visibility = View.VISIBLE
                        etLastName.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etFirstName, R.string.first_name)
                            setObligatoryHint(etLastName, R.string.last_name)
                            mValidator!!.add(etFirstName, emptyValidator)
                            mValidator!!.add(etLastName, emptyValidator)
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_PHONE -> {
                        etPhone.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etPhone, R.string.phone)
                            mValidator!!.add(etPhone, emptyValidator)
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_CONTACT_EMAIL -> {
                        etContactEmail.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etContactEmail, R.string.contact_email)
                            // An obligatory contact email gets only the email-format check,
                            // without the empty check that other obligatory fields receive.
                            mValidator!!.add(etContactEmail, emailValidator)
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_LOGIN -> {
                        etLogin.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etLogin, R.string.login)
                            mValidator!!.add(etLogin, emptyValidator)
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_BIRTHDATE -> llBirthdate.visibility = View.VISIBLE
                    LoginSignUpFragment.REG_FIELD_ZIP -> {
                        etZipCode.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etZipCode, R.string.zip_code)
                            mValidator!!.add(etZipCode, emptyValidator)
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_COUNTRY -> {
                        llCountry.visibility = View.VISIBLE
                        // For an obligatory country with no selection, this only sets error text
                        // on the selected view, if there is one. It adds nothing to mValidator.
                        if (isObligatory) if (spinnerCountry.selectedItemPosition == -1) {
                            val errorText = spinnerCountry.selectedView as TextView?
                            errorText?.error = "Nothing selected"
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_CITY -> {
                        etCity.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etCity, R.string.city)
                            mValidator!!.add(etCity, emptyValidator)
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_ADDRESS -> {
                        etAddress.visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(etAddress, R.string.address)
                            mValidator!!.add(etAddress, emptyValidator)
                        }
                    }
                }
            }
        }
    }

    /**
     * Runs from initFields and again from the country reply. Each call replaces the adapter and
     * selects the stored user's country again.
     */
    private fun initCountries() {
        val query = realm.where(Country::class.java)
        mCountriesList = query.findAll()
        spinnerCountry.adapter = LoginCountriesSpinnerAdapter(activity, mCountriesList)
        // Stays -1 when no row matches, and then the spinner keeps whatever selection the new
        // adapter gives it. With ids [3, 7, 9] and mUserCountry 7, pos becomes 1.
        var pos = -1
        if (mCountriesList != null) {
            var i = 0
            for (country in mCountriesList!!) {
                if (country.id == mUserCountry) {
                    pos = i
                    break
                }
                i++
            }
        }
        if (pos >= 0) spinnerCountry.setSelection(pos)
    }

    /**
     * Builds one text box per custom field listed by the app status, filled with the user's saved
     * value for that field id.
     */
    private fun initCustomFields() {
        val user = RealmUser.getUser()
        val appStatus = RealmAppStatus.getInstance()
        // With no status or no custom fields, the section is hidden and mSortedMapCustomFields and
        // mCustomFieldsValidator keep their earlier values.
        if (appStatus == null || appStatus.customFields == null || appStatus.customFields.isEmpty())
            llCustomFields.visibility = View.GONE
        else {
            llCustomFields.visibility = View.VISIBLE
            // Clears boxes from an earlier call before new ones are added, and the map and
            // validator are made new to match.
            llCustomFields.removeAllViews()
            mSortedMapCustomFields = TreeMap<Long, EditText>()
            mCustomFieldsValidator = METMassValidator()
            val emptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
            for (field in appStatus.customFields) {
                // Inflated with the container as parent but not attached, so the layout params fit
                // llCustomFields. The box is added below once it is set up.
                val editTextCustomField = activity!!.layoutInflater.inflate(R.layout.fragment_login_sign_up_edit_custom_field, llCustomFields, false) as ThemedEditText
                var hintString = field.title
                val id = field.id
                val isObligatory = field.isObligatory
                // Custom titles are used as they are, unlike setObligatoryHint, which trims
                // trailing colons from standard labels.
                if (isObligatory) hintString = hintString + " (" + getString(R.string.obligatory) + ")"
                editTextCustomField.hint = hintString
                editTextCustomField.setFloatingLabelText(hintString)
                editTextCustomField.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL)
                var customFieldValue: String? = null
                if (user != null) {
                    val userCustomField = user.customFields
                    if (userCustomField != null) {
                        // Matched by id. A field the user has never filled gets null text and
                        // shows empty.
                        val userField = userCustomField.find { it.id == id }
                        if (userField != null)
                            customFieldValue = userField.value
                    }
                }

                editTextCustomField.setText(customFieldValue)
                // If two fields share an id, the later box replaces the earlier one in the map, so
                // only its text is sent, though both boxes stay on screen.
                mSortedMapCustomFields!!.put(id, editTextCustomField)
                if (isObligatory)
                    mCustomFieldsValidator!!.add(editTextCustomField, emptyValidator)
                llCustomFields.addView(editTextCustomField)
            }
        }
    }

    /**
     * True picks the add title and false picks the change title. Every call in this class passes
     * false.
     */
    private fun setButtonAvatarName(avatar: Boolean) {
        btnAvatar.text = getString(if (avatar) R.string.button_edit_text_add_avatar_title else R.string.button_edit_text_change_avatar_title)
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnAvatar -> mChooseImageHelper?.selectImage()
            R.id.btnCancel -> activity?.onBackPressed()
            R.id.btnFacebook -> connectFacebook()
            R.id.btnSubmit -> validateAndPost()
        }
    }

    /**
     * Unlinks when Facebook is already linked and links otherwise. The button stays disabled until
     * the server replies.
     */
    private fun connectFacebook() {
        btnFacebook.isEnabled = false
        if (mIsFacebookLinked) {
            // An unlink carries only the provider, with null id and token, together with the false
            // flag.
            val facebookSocialModel = SocialModel(FacebookManager.PROVIDER, null, null)
            spiceManager.execute(EndUserAuthLinkRequest(facebookSocialModel, false), getFacebookRequestListener(false))
        } else {
            // Linking waits for Facebook to report a new access token and then sends its user id
            // and token with the true flag.
            mFacebookManager!!.startTracking(this, object : AccessTokenTracker() {
                override fun onCurrentAccessTokenChanged(oldAccessToken: AccessToken?, currentAccessToken: AccessToken?) {
                    if (currentAccessToken != null) {
                        val facebookSocialModel = SocialModel(FacebookManager.PROVIDER, currentAccessToken.userId, currentAccessToken.token)
                        spiceManager.execute(EndUserAuthLinkRequest(facebookSocialModel, true), getFacebookRequestListener(true))
                        // Stops the tracker after the first non-null token, so one login sends
                        // exactly one link request. A null token leaves it tracking.
                        stopTracking()
                    }
                }
            })
        }
    }

    /**
     * The link flag passed in becomes the new linked state, but only if the request succeeds. A
     * failure re-enables the button and keeps the old state and label.
     */
    private fun getFacebookRequestListener(link: Boolean): RequestListener<SocialModel> {
        return object : RequestListener<SocialModel>() {
            override fun onRequestFailure(throwable: Throwable) {
                btnFacebook.isEnabled = true
            }

            override fun onRequestSuccess(socialModel: SocialModel?) {
                btnFacebook.isEnabled = true
                mIsFacebookLinked = link
                setFacebookBtnText()
            }
        }
    }

    private fun setFacebookBtnText() {
        btnFacebook.text = if (mIsFacebookLinked) getString(R.string.facebook_disconnect_account) else getString(R.string.facebook_connect_account)
    }

    private fun isSocialModelLinked(provider: String): Boolean {
        return mSocialModels?.firstOrNull { it.provider == provider } != null
    }

    /**
     * The custom-field validator runs first, on its own, so its errors show even when the main
     * form also fails. mValidator must have been set up by initFields, which needs a stored user.
     */
    private fun validateAndPost() {
        var customFieldsValidated = true
        if (mCustomFieldsValidator != null && !mCustomFieldsValidator!!.validate()) {
            customFieldsValidated = false
        }
        if (mValidator!!.validate() && customFieldsValidated) {
            val signUpModel = SignUpModel()
            val user = LoginUser()
            signUpModel.endUser = user
            fillFields(user)
            // Offline, nothing is sent and no dialog opens. The filled request is dropped and the
            // user stays on the form.
            if (CheckInternetConnection.isConnected(activity)) {
                KeyboardUtil.hide(view)
                updateUser(signUpModel)
                // Shown only when a request was sent: the updateUser callbacks dismiss it.
                progressDialog = activity.indeterminateProgressDialog(activity.getString(R.string.title_activity_gadget), null, {})
                progressDialog?.show()
            }
        } else {
            Toaster.showError(activity, R.string.please_fix_errors_and_try_again)
        }
    }

    /**
     * Copies only the fields whose keys appear in the app status, so hidden fields stay unset in
     * the request instead of being sent empty.
     */
    private fun fillFields(user: LoginUser) {
        val appStatus = RealmAppStatus.getInstance()
        val endUserFields = appStatus.endUserFields
        if (endUserFields != null)
            for (field in endUserFields) {
                val key = field.key
                when (key) {
                    LoginSignUpFragment.REG_FIELD_EMAIL -> user.setEmail(etEmail.text.toString())
                    // Sends female only when that radio button is checked. No selection is sent as
                    // not female.
                    LoginSignUpFragment.REG_FIELD_GENDER -> user.setFemale(rgGender.checkedRadioButtonId == R.id.radio_button_female)
                    LoginSignUpFragment.REG_FIELD_AVATAR -> {
                        // The stored avatar is not sent again; only a new pick from this session
                        // goes up.
                        if (mImageUri != null) {
                            // The picked image is scaled down to a 512 by 512 bitmap before
                            // encoding. A null bitmap means no image is sent.
                            val myBitmap = BitmapUtils.resizeAndCrop(mImageUri!!, 512, 512)
                            if (myBitmap != null) {
                                val byteArrayOutputStream = ByteArrayOutputStream()
                                // JPEG at quality 90. Android Base64.DEFAULT also inserts line
                                // breaks into the encoded text.
                                myBitmap.compress(Bitmap.CompressFormat.JPEG, 90, byteArrayOutputStream)
                                user.setProfileImage(Base64.encodeToString(byteArrayOutputStream.toByteArray(), Base64.DEFAULT))
                            }
                        }
                    }
                    LoginSignUpFragment.REG_FIELD_NAME -> {
                        user.setFirstName(etFirstName.text.toString())
                        user.setLastName(etLastName.text.toString())
                    }
                    LoginSignUpFragment.REG_FIELD_PHONE -> user.setPhone(etPhone.text.toString())
                    LoginSignUpFragment.REG_FIELD_CONTACT_EMAIL -> user.setContactEmail(etContactEmail.text.toString())
                    LoginSignUpFragment.REG_FIELD_LOGIN -> user.setLogin(etLogin.text.toString())
                    LoginSignUpFragment.REG_FIELD_BIRTHDATE -> {
                        // The picked date is formatted in the device locale's calendar, for
                        // example 5 March 1990 becomes "1990-03-05".
                        val millis = LoginSignUpFragment.datePickerToDate(datePickerBirthdate)
                        val dateFormat = SimpleDateFormat("yyyy-MM-dd", Locale.getDefault())
                        user.setBirthdate(dateFormat.format(Date(millis)))
                    }
                    LoginSignUpFragment.REG_FIELD_ZIP -> user.setZip(etZipCode.text.toString())
                    // Indexes the country list by spinner position. This assumes the adapter was
                    // built from this same mCountriesList, which initCountries keeps true. With no
                    // selection (an empty list) the position is -1 and no country is sent.
                    LoginSignUpFragment.REG_FIELD_COUNTRY -> mCountriesList?.getOrNull(spinnerCountry.selectedItemPosition)?.let { user.setCountryId(it.id) }
                    LoginSignUpFragment.REG_FIELD_CITY -> user.setCity(etCity.text.toString())
                    LoginSignUpFragment.REG_FIELD_ADDRESS -> user.setAddress(etAddress.text.toString())
                }
            }
        // Sends custom field id to its current text, in ascending id order. With no custom fields
        // the map is null and null is passed.
        user.setCustomFields(mSortedMapCustomFields?.mapValues { it.value.text.toString() })
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (isAdded) {
            // Every result goes to the Facebook manager first, so its login flow can complete and
            // fire the token tracker set up in connectFacebook.
            mFacebookManager?.deliverActivityResult(requestCode, resultCode, data)
            when (requestCode) {
                ChooseImageHelper.REQUEST_CAMERA, ChooseImageHelper.REQUEST_GALLERY -> {
                    mImageUri = mChooseImageHelper?.onActivityResult(requestCode, data) ?: mImageUri
                    TagLog.d(this, "Chosen image url " + mImageUri)
                    // A cancelled or failed pick keeps the image chosen before, if any. The avatar
                    // preview and button text then stay as they were.
                    if (mImageUri != null) {
                        Glider.show(activity, File(mImageUri!!), ivAvatar)
                        setButtonAvatarName(false)
                    }
                }
            }
        }
    }

    /**
     * The success path dismisses the dialog, confirms with a toast and leaves the screen. A
     * failure leaves the user on the form to correct it.
     */
    private fun updateUser(signUpModel: SignUpModel) {
        spiceManager.execute(UpdateUserRequest(signUpModel), object : BaseErrorRequestListener<RealmUser>(activity) {
            override fun onRequestSuccess(user: RealmUser?) {
                if (isAdded) {
                    progressDialog?.dismiss()
                    Toaster.showShort(activity, getString(R.string.profile_updated))
                    activity.onBackPressed()
                }
            }

            // The error is shown even when the fragment is detached, but the dialog is dismissed
            // only while it is still attached.
            override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                showError(errorResponse)
                if (isAdded) progressDialog?.dismiss()
            }
        })
    }

    /**
     * A server reply with an error body shows those messages. Otherwise a generic fix-and-retry
     * message appears.
     */
    private fun showError(errorResponse: ErrorResponse?) {
        if (errorResponse?.error != null) errorResponse.showMultilineError(activity)
        else Toaster.showError(activity, getString(R.string.please_fix_errors_and_try_again))
    }

    companion object {

        fun newInstance(): LoginEditProfile {
            return LoginEditProfile()
        }
    }
}
