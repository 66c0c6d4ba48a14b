/*
 * Builds and runs a registration form. When the view is created it wires the click handlers. It
 * then shows, and marks as required, only the profile fields that RealmAppStatus lists, and adds
 * one free-text field per configured custom field. It also loads countries from Realm
 * asynchronously to preselect the device's country and phone code. When the arguments carry a
 * Facebook SocialModel, a Graph request prefills name, email, gender and avatar. Submitting checks
 * the privacy switch and both validators, copies the listed fields into a LoginUser inside a
 * SignUpModel and sends it through the spice manager. On success it either asks for SMS
 * confirmation or leaves for the fragment named in the arguments.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.app.Activity
import android.content.Intent
import android.graphics.Bitmap
import android.graphics.Color
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v4.app.Fragment
import android.support.v7.app.AlertDialog
import android.text.InputType
import android.text.SpannableString
import android.text.Spanned
import android.text.TextUtils
import android.text.style.UnderlineSpan
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.DatePicker
import android.widget.EditText
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RadioGroup
import android.widget.Spinner
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.LoginCountriesSpinnerAdapter
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.fb.FacebookUser
import com.lannoren.appmakerstorenative.data.entity.login.AndroidDevice
import com.lannoren.appmakerstorenative.data.entity.login.LoginUser
import com.lannoren.appmakerstorenative.data.entity.login.SignUpModel
import com.lannoren.appmakerstorenative.data.entity.login.SocialModel
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.SignUpRequest
import com.lannoren.appmakerstorenative.data.realm.Country
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment
import com.lannoren.appmakerstorenative.fragments.privacy_policy.PrivacyPolicyFragment
import com.lannoren.appmakerstorenative.gcm.DeviceRegister
import com.lannoren.appmakerstorenative.managers.FacebookManager
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter
import com.lannoren.appmakerstorenative.utils.BitmapUtils
import com.lannoren.appmakerstorenative.utils.CheckInternetConnection
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.utils.METMassValidator
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.CustomDatePicker
import com.lannoren.appmakerstorenative.view.ThemedButton
import com.lannoren.appmakerstorenative.view.ThemedEditText
import com.lannoren.appmakerstorenative.view.ThemedProgressBar
import com.lannoren.appmakerstorenative.view.ThemedSwitch
import com.bumptech.glide.Glide
import com.bumptech.glide.request.animation.GlideAnimation
import com.bumptech.glide.request.target.SimpleTarget
import com.facebook.FacebookSdk
import com.facebook.GraphRequest
import com.google.gson.Gson
import com.rengwuxian.materialedittext.MaterialEditText

import io.realm.Case
import io.realm.RealmChangeListener
import io.realm.RealmResults

import java.io.ByteArrayOutputStream
import java.io.File
import java.io.FileOutputStream
import java.io.IOException
import java.text.SimpleDateFormat
import java.util.ArrayList
import java.util.Calendar
import java.util.Date
import java.util.Locale
import java.util.TreeMap

import org.json.JSONObject

/**
 * Registration screen that is its own click listener for submit, avatar, phone code and
 * forgot-password. Its arguments come from newInstance under "bundle", "fragment" and
 * SOCIAL_MODEL_KEY. Views are looked up by id through requireView on every use, so each helper
 * must run only while the fragment's view exists.
 */
class LoginSignUpFragment : BaseAppFragment(), View.OnClickListener {

    /**
     * Created in onCreate, so it exists before any view and before btnAvatar can be tapped.
     * Permission and activity results are forwarded to it from this fragment.
     */
    private var mChooseImageHelper: ChooseImageHelper? = null
    /**
     * Validator for the built-in fields, rebuilt in initValidators. validateAndSend dereferences
     * it with !!, so it must be set before submit is reachable.
     */
    private var mValidator: METMassValidator? = null
    /**
     * Stays null when there are no custom fields; validateAndSend then treats the custom part as
     * valid.
     */
    private var mCustomFieldsValidator: METMassValidator? = null
    /**
     * Prefix prepended to the phone number in fillFields. It is set from the device-country lookup
     * or from the phone code chooser result. When null or empty, the number is sent without a
     * prefix.
     */
    private var mCurrentPhoneCode: String? = null
    /**
     * Local file path of the avatar, either from the image helper or the avatar_fb.jpg written by
     * saveImage. Null means no avatar, and fillFields then sends no profile image.
     */
    private var mAvatarPath: String? = null
    /**
     * Live async Realm results. fillFields uses the spinner position as an index into this list,
     * so the adapter must present countries in the same order.
     */
    private var mCountriesResults: RealmResults<Country>? = null
    private var mCountriesAdapter: LoginCountriesSpinnerAdapter? = null
    /**
     * Set once a Graph request is started and never reset, so one fragment instance issues at most
     * one request.
     */
    private var mIsFBAlreadyLoading: Boolean = false

    /**
     * Maps custom field id to its EditText. TreeMap keeps the ids in ascending order, so the
     * values sent by fillFields follow id order. Null when the status has no custom fields.
     */
    private var mSortedMapCustomFields: TreeMap<Long, EditText>? = null

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mChooseImageHelper = ChooseImageHelper(this)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_sign_up, container, false)
    }


    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Capping the picker at the current moment keeps birthdates from lying in the future.
        val datePickerBirthdate: CustomDatePicker = requireView().findViewById(R.id.datePickerBirthdate)
        datePickerBirthdate.setMaxDate(Date().getTime())

        requireView().findViewById<ThemedButton>(R.id.btnSubmit).setOnClickListener(this)
        requireView().findViewById<ThemedButton>(R.id.btnAvatar).setOnClickListener(this)
        requireView().findViewById<TextView>(R.id.tvPhoneCode).setOnClickListener(this)
        requireView().findViewById<ThemedButton>(R.id.btnForgotPassword).setOnClickListener(this)

        // A long press offers avatar removal. Returning false reports the long click as not
        // consumed.
        requireView().findViewById<ImageView>(R.id.ivAvatar).setOnLongClickListener {
            removeAvatar()
            false
        }

        // initCountries runs before initValidators, so the spinner already has its adapter when
        // the country branch reads its selection.
        initPrivacyPolicy()
        // The Graph request answers later, so the Facebook data may fill fields after the rest of
        // the setup is done.
        loadFBUser()
        initCountries()
        initValidators()
        initCustomFields()
    }


    /**
     * Picks the longer link title when the status holds non-blank policy text, underlines the
     * whole title and colours it blue. A tap opens the PrivacyPolicyFragment dialog in either
     * case.
     */
    private fun initPrivacyPolicy() {
        val status = RealmAppStatus.getInstance()
        val hasText = !status.getPrivacyPolicyText().isNullOrBlank()
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicyLink).setOnClickListener { view -> PrivacyPolicyFragment.showStartDialog(activity!!) }

        @StringRes val titleId = if (hasText) R.string.privacy_policy_and_user_agreement else R.string.privacy_policy

        val ss = SpannableString(getString(titleId))
        // The span runs from 0 to the full length, so the entire title is underlined.
        ss.setSpan(UnderlineSpan(), 0, ss.length, Spanned.SPAN_INCLUSIVE_EXCLUSIVE)
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicyLink).setText(ss)
        requireView().findViewById<TextView>(R.id.tvPrivacyPolicyLink).setTextColor(Color.BLUE)
    }
    /**
     * Delegates to the parent when it is a LoginFragment; when hosted anywhere else the button
     * does nothing.
     */
    private fun showForgotPasswordDialog() {
        val parent = parentFragment
        if (parent != null && parent is LoginFragment) {
            parent.showForgotPasswordDialog()
        }
    }
    /**
     * Asks for confirmation first. OK clears the stored path and the shown image, and resets the
     * button title. The file on disk is left untouched, and Cancel changes nothing.
     */
    private fun removeAvatar() {
        AlertDialog.Builder(activity!!)
                .setMessage(R.string.remove_avatar)
                .setNegativeButton(android.R.string.cancel) { dialogInterface, _ -> dialogInterface.dismiss() }
                .setPositiveButton(android.R.string.ok) { dialog, which ->
                    mAvatarPath = null
                    requireView().findViewById<ImageView>(R.id.ivAvatar).setImageDrawable(null)
                    changeButtonAvatarTitle()
                }
                .show()
    }

    /**
     * Forwarded so the image helper, which was built with this fragment, receives the results of
     * its permission requests.
     */
    override fun onRequestPermissionsResult(requestCode: Int, permissions: Array<out String>, grantResults: IntArray) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults)
        if (mChooseImageHelper != null) {
            mChooseImageHelper!!.onRequestPermissionsResult(requestCode, permissions, grantResults)
        }
    }

    /**
     * Runs only when the Facebook SDK is initialised and the arguments hold a SocialModel whose
     * provider is FacebookManager.PROVIDER. For any other provider, or with no model, the form
     * stays empty.
     */
    private fun loadFBUser() {
        if (!FacebookSdk.isInitialized()) return
        val socialModel: SocialModel? = arguments?.getParcelable(SOCIAL_MODEL_KEY)
        if (!mIsFBAlreadyLoading && socialModel?.provider == FacebookManager.PROVIDER) {
            mIsFBAlreadyLoading = true
            // The callback may fire after the fragment is detached. The isAdded check, along with
            // the error and null checks, skips filling in those cases.
            FacebookManager.getUserInfo(GraphRequest.GraphJSONObjectCallback { jsonObject, graphResponse ->
                if (graphResponse.error == null && jsonObject != null && isAdded) {
                    fillFacebookFields(jsonObject)
                }
            })
        }
    }

    /**
     * Parses the Graph JSON with Gson into FacebookUser and copies first name, last name and email
     * into their fields, whether or not those fields are visible.
     */
    private fun fillFacebookFields(jsonObject: JSONObject) {
        val fbUser = Gson().fromJson(jsonObject.toString(), FacebookUser::class.java)

        requireView().findViewById<ThemedEditText>(R.id.etFirstName).setText(fbUser.firstName)
        requireView().findViewById<ThemedEditText>(R.id.etLastName).setText(fbUser.lastName)
        requireView().findViewById<ThemedEditText>(R.id.etEmail).setText(fbUser.email)
        // Only the exact string "male" selects the male button; any other value, including null,
        // checks female.
        val idGender = if (fbUser.gender == "male") R.id.radio_button_male else R.id.radio_button_female
        requireView().findViewById<RadioGroup>(R.id.rgGender).check(idGender)
        // The picture is fetched only when the photo row is visible, which initValidators does
        // only for the avatar field.
        if (requireView().findViewById<LinearLayout>(R.id.llPhoto).visibility == View.VISIBLE) {
            // Glide decodes the picture URL to a Bitmap and hands it to saveImage once ready.
            Glide.with(this)
                    .load(FacebookManager.getUserPictureURL())
                    .asBitmap()
                    .into(object : SimpleTarget<Bitmap>() {
                        override fun onResourceReady(bitmap: Bitmap, glideAnimation: GlideAnimation<in Bitmap>) {
                            saveImage(bitmap)
                        }
                    })
        }
    }

    /**
     * Writes the Facebook picture to avatar_fb.jpg in the app's files directory at JPEG quality
     * 100, overwriting any earlier copy. It proceeds only while attached and when no avatar path
     * is set. An image the user already picked therefore wins over the later-arriving Facebook
     * picture.
     */
    private fun saveImage(bitmap: Bitmap) {
        if (isAdded && TextUtils.isEmpty(mAvatarPath) && requireView().findViewById<ImageView>(R.id.ivAvatar) != null) {
            requireView().findViewById<ImageView>(R.id.ivAvatar).setImageBitmap(bitmap)
            val outFile = File("${activity!!.filesDir.toString()}/avatar_fb.jpg")
            var outputStream: FileOutputStream? = null
            try {
                outputStream = FileOutputStream(outFile)
                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, outputStream)
                // Reached only if opening the stream and compressing did not throw. On an
                // exception the path stays empty and no avatar is sent.
                mAvatarPath = outFile.canonicalPath
            } catch (e: Exception) {
                e.printStackTrace()
            } finally {
                try {
                    // Closed in finally so the file handle is released whether or not writing
                    // succeeded.
                    outputStream?.close()
                } catch (e: IOException) {
                    e.printStackTrace()
                }
            }
        }
    }

    /**
     * Builds one multi-line ThemedEditText per custom field from the app status. Obligatory fields
     * get a suffixed title and the empty validator. The container is cleared first so a recreated
     * view does not show duplicates.
     */
    private fun initCustomFields() {
        val status = RealmAppStatus.getInstance()
        val fields = status.getCustomFields()
        if (fields != null && !fields.isEmpty()) {
            requireView().findViewById<LinearLayout>(R.id.llCustomFields).visibility = View.VISIBLE
            requireView().findViewById<LinearLayout>(R.id.llCustomFields).removeAllViews()

            // A fresh map and validator are made on every call, so EditTexts from an earlier view
            // are dropped.
            mSortedMapCustomFields = TreeMap()
            val obligatoryValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
            mCustomFieldsValidator = METMassValidator()

            fields.forEach { customField ->
                val isObligatory = customField.isObligatory
                val editText = ThemedEditText(activity)
                editText.inputType = InputType.TYPE_TEXT_FLAG_MULTI_LINE

                var strTitle = customField.title
                if (isObligatory) {
                    // Example: a title "Company" becomes "Company (" plus the obligatory string
                    // plus ")", used as both hint and floating label.
                    strTitle += " (${getString(R.string.obligatory)})"
                }

                editText.hint = strTitle
                editText.setFloatingLabelText(strTitle)
                editText.setFloatingLabel(MaterialEditText.FLOATING_LABEL_NORMAL)

                // A repeated id replaces the earlier entry, so only the last EditText with that id
                // is sent, though both are shown.
                mSortedMapCustomFields?.put(customField.id, editText)
                if (isObligatory) {
                    mCustomFieldsValidator?.add(editText, obligatoryValidator)
                }
                requireView().findViewById<LinearLayout>(R.id.llCustomFields).addView(editText)
            }
        } else {
            // With no custom fields the map is null, and fillFields passes null to
            // setCustomFields.
            mSortedMapCustomFields = null
            requireView().findViewById<LinearLayout>(R.id.llCustomFields).visibility = View.GONE;
        }

    }


    /**
     * Password is always required, non-empty and at least 6 characters. For each end-user field
     * from the status, the matching view is shown. Validators and the obligatory hint are added
     * only when the field is obligatory. Keys that match no constant, and null keys mapped to "",
     * are ignored.
     */
    private fun initValidators() {
        mValidator = METMassValidator()
        val emptyValidator = METMassValidator.EmptyValidator(getString(R.string.formvalidations_empty))
        val emailValidator = METMassValidator.EmailValidator(getString(R.string.formvalidations_not_email))
        // With minimum 6, "abc12" fails and "abc123" passes.
        val lengthValidator = METMassValidator.LengthValidator(getString(R.string.formvalidations_length_min, 6), 6)

        mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etPassword), emptyValidator)
        mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etPassword), lengthValidator)
        setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etPassword), R.string.password)

        val status = RealmAppStatus.getInstance()
        val userFields = status.getEndUserFields()
        if (userFields != null) {
            userFields.forEach { field ->
                val isObligatory = field.isObligatory
                val key = field.key ?: ""
                when (key) {
                    // One name entry controls both first and last name.
                    REG_FIELD_NAME -> {
                        requireView().findViewById<ThemedEditText>(R.id.etFirstName).visibility = View.VISIBLE
                        requireView().findViewById<ThemedEditText>(R.id.etLastName).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etFirstName), R.string.first_name)
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etLastName), R.string.last_name)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etFirstName), emptyValidator)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etLastName), emptyValidator)
                        }
                    }
                    // A required email gets the empty check and the format check, in that order.
                    REG_FIELD_EMAIL -> {
                        requireView().findViewById<ThemedEditText>(R.id.etEmail).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etEmail), R.string.email)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etEmail), emptyValidator)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etEmail), emailValidator)
                        }
                    }
                    REG_FIELD_PHONE -> {
                        requireView().findViewById<LinearLayout>(R.id.llPhone).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etPhone), R.string.phone)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etPhone), emptyValidator)
                        }
                    }
                    REG_FIELD_ZIP -> {
                        requireView().findViewById<ThemedEditText>(R.id.etZipCode).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etZipCode), R.string.zip_code)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etZipCode), emptyValidator)
                        }
                    }
                    REG_FIELD_CITY -> {
                        requireView().findViewById<ThemedEditText>(R.id.etCity).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etCity), R.string.city)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etCity), emptyValidator)
                        }
                    }
                    REG_FIELD_COUNTRY -> {
                        requireView().findViewById<LinearLayout>(R.id.llCountry).visibility = View.VISIBLE
                        if (isObligatory) {
                            // Country gets no validator. Only if no row is selected at this
                            // moment, the error text is set on the spinner's selected view, when
                            // one exists.
                            if (requireView().findViewById<Spinner>(R.id.spinnerCountry).selectedItemPosition === -1) {
                                (requireView().findViewById<Spinner>(R.id.spinnerCountry).selectedView as TextView?)?.error = "Nothing selected"
                            }
                        }
                    }
                    REG_FIELD_ADDRESS -> {
                        requireView().findViewById<ThemedEditText>(R.id.etAddress).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etAddress), R.string.address)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etAddress), emptyValidator)
                        }
                    }
                    // A required contact email gets only the format validator, with no separate
                    // empty check.
                    REG_FIELD_CONTACT_EMAIL -> {
                        requireView().findViewById<ThemedEditText>(R.id.etContactEmail).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etContactEmail), R.string.contact_email)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etContactEmail), emailValidator)
                        }
                    }
                    REG_FIELD_LOGIN -> {
                        requireView().findViewById<ThemedEditText>(R.id.etLogin).visibility = View.VISIBLE
                        if (isObligatory) {
                            setObligatoryHint(requireView().findViewById<MaterialEditText>(R.id.etLogin), R.string.login)
                            mValidator!!.add(requireView().findViewById<ThemedEditText>(R.id.etLogin), emptyValidator)
                        }
                    }
                    // Birthdate, gender and avatar are only shown; they never get validators,
                    // whatever isObligatory says.
                    REG_FIELD_BIRTHDATE -> {
                        requireView().findViewById<LinearLayout>(R.id.llBirthdate).visibility = View.VISIBLE
                    }
                    REG_FIELD_GENDER -> {
                        requireView().findViewById<LinearLayout>(R.id.llGender).visibility = View.VISIBLE
                    }
                    REG_FIELD_AVATAR -> {
                        requireView().findViewById<LinearLayout>(R.id.llPhoto).visibility = View.VISIBLE
                    }
                }
            }
        }
    }

    /**
     * Strips trailing ':' characters from the label and appends the obligatory suffix. Example:
     * "Email::" is scanned from index 6 down, the two colons are skipped, 'l' at index 4 is kept,
     * giving "Email". A label made only of colons leaves editedText empty, so the hint starts with
     * a space.
     */
    private fun setObligatoryHint(editText: MaterialEditText, @StringRes stringRes: Int) {
        val originalText = getString(stringRes)

        // strip trailing ':' characters from the original text
        var editedText = ""
        for (idx in originalText.length - 1 downTo 0) {
            if (originalText[idx].toString() != ":") {
                editedText = originalText.subSequence(0, idx + 1).toString()
                break
            }
        }

        val strResult = "$editedText (${getString(R.string.obligatory)})"
        editText.hint = strResult
        editText.setFloatingLabelText(strResult)
    }

    /**
     * Starts an async Realm query and binds the spinner adapter to the live results. The change
     * listener refreshes the adapter and reruns the phone code lookup on every change, including
     * the first load. The listener is removed in onDestroyView.
     */
    private fun initCountries() {
        var query = getRealm().where(Country::class.java)
        mCountriesResults = query.findAllAsync()
        mCountriesAdapter = LoginCountriesSpinnerAdapter(activity, mCountriesResults)
        requireView().findViewById<Spinner>(R.id.spinnerCountry).adapter = mCountriesAdapter
        mCountriesResults!!.addChangeListener(RealmChangeListener<RealmResults<Country>> {
            mCountriesAdapter?.notifyDataSetChanged()
            initCurrentPhoneCode()
        })
    }

    /**
     * Looks up the device's ISO country in Realm (case-insensitive on iso2). It shows that
     * country's phone code and selects its row in the spinner. Because it runs on every results
     * change, it replaces any code picked earlier through the chooser.
     */
    private fun initCurrentPhoneCode() {
        val iso = PhoneCodeChooserFragment.getDeviceCountryIso(activity)
        if (!TextUtils.isEmpty(iso)) {
            var query = getRealm().where(Country::class.java)
            val country = query.equalTo("iso2", iso, Case.INSENSITIVE).findFirst()
            if (country != null) {
                mCurrentPhoneCode = country.phoneCode
                if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                    requireView().findViewById<TextView>(R.id.tvPhoneCode).text = mCurrentPhoneCode
                }
                // Stays -1 when the country is absent from the adapter data, and the spinner
                // selection is then left alone.
                var index = -1

                if (mCountriesAdapter != null && mCountriesAdapter?.getData() != null) {
                    var counter = 0
                    for (countryFromList in mCountriesAdapter?.getData()!!) {
                        // Linear search by iso2, ignoring case. For example, "de" against a list
                        // whose 58th item has "DE" yields index 57 and selects that row.
                        if (countryFromList.iso2.equals(country.iso2, true)) {
                            index = counter
                            break
                        }
                        counter++
                    }
                }

                if (index >= 0) {
                    requireView().findViewById<Spinner>(R.id.spinnerCountry).setSelection(index)
                }
            }
        }
    }

    override fun onClick(view: View) {
        when (view.id) {
            R.id.btnSubmit -> {
                validateAndSend()
            }
            R.id.btnAvatar -> {
                mChooseImageHelper?.selectImage()
            }
            R.id.tvPhoneCode -> {
                // The chosen code comes back in onActivityResult under
                // PhoneCodeChooserFragment.REQUEST_CODE.
                PhoneCodeChooserFragment.startInActivityForResult(this)
            }
            R.id.btnForgotPassword -> {
                showForgotPasswordDialog()
            }
        }
    }

    /**
     * An unchecked privacy switch stops the submit with an error before any validation runs.
     * Otherwise both validators run, the model is built, and it is sent only when the device is
     * online.
     */
    private fun validateAndSend() {
        if (!requireView().findViewById<ThemedSwitch>(R.id.switchPrivacyPolicy).isChecked) {
            Toaster.showError(activity, R.string.privacy_policy_is_not_accepted)
            return
        }

        // Computed before the && below, so custom field errors are shown even when built-in fields
        // also fail.
        val customFormIsValid = mCustomFieldsValidator?.validate() ?: true
        if (mValidator!!.validate() && customFormIsValid) {
            val signUpModel = SignUpModel()
            val loginUser = LoginUser()
            signUpModel.setEndUser(loginUser)
            fillFields(loginUser)


            // The device entry is attached only when both the registration id and the generated
            // Android id are non-empty.
            val registrationId = DeviceRegister.getRegistrationId(activity)
            val androidDeviceId = AndroidIdDeviceParameter.generateAndroidId(activity)
            if (!TextUtils.isEmpty(registrationId) && !TextUtils.isEmpty(androidDeviceId)) {
                signUpModel.setAndroidDevice(AndroidDevice(registrationId, androidDeviceId))
            }

            // When offline nothing is sent, no message is shown and the button stays enabled.
            if (CheckInternetConnection.isConnected(activity)) {
                KeyboardUtil.hide(requireView());
                signUp(signUpModel)
                // The button is re-enabled only in the failure callback of signUp.
                requireView().findViewById<ThemedProgressBar>(R.id.progressBar).visibility = View.VISIBLE
                requireView().findViewById<ThemedButton>(R.id.btnSubmit).isEnabled = false
            }
        } else {
            Toaster.showError(activity, R.string.please_fix_errors_and_try_again)
        }
    }

    /**
     * Copies the password, then every field key listed by the status, into the user. Values are
     * copied even when the field is not obligatory, and empty text is sent as "". After that it
     * adds custom field values, the accepted flag and any social model.
     */
    private fun fillFields(loginUser: LoginUser) {
        loginUser.setPassword(requireView().findViewById<ThemedEditText>(R.id.etPassword).text.toString())
        val status = RealmAppStatus.getInstance()
        val userFields = status.getEndUserFields()
        if (userFields != null) {
            userFields.forEach { field ->
                val key = field.key ?: ""
                when (key) {
                    REG_FIELD_NAME -> {
                        loginUser.setFirstName(requireView().findViewById<ThemedEditText>(R.id.etFirstName).text.toString())
                        loginUser.setLastName(requireView().findViewById<ThemedEditText>(R.id.etLastName).text.toString())
                    }
                    REG_FIELD_EMAIL -> {
                        loginUser.setEmail(requireView().findViewById<ThemedEditText>(R.id.etEmail).text.toString())
                    }
                    REG_FIELD_PHONE -> {
                        // Example: code "49" and number "1701234567" give "491701234567"; with no
                        // code only the typed number is sent.
                        var strPhone = ""
                        if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                            strPhone = "$strPhone$mCurrentPhoneCode"
                        }
                        strPhone = "$strPhone${requireView().findViewById<ThemedEditText>(R.id.etPhone).text.toString()}"
                        loginUser.setPhone(strPhone)
                    }
                    REG_FIELD_ZIP -> {
                        loginUser.setZip(requireView().findViewById<ThemedEditText>(R.id.etZipCode).text.toString())
                    }
                    REG_FIELD_CITY -> {
                        loginUser.setCity(requireView().findViewById<ThemedEditText>(R.id.etCity).text.toString())
                    }
                    REG_FIELD_COUNTRY -> {
                        // Skips the country when nothing is selected or the position is past the
                        // end of the results list.
                        if (requireView().findViewById<Spinner>(R.id.spinnerCountry).selectedItemPosition !== -1 &&
                                requireView().findViewById<Spinner>(R.id.spinnerCountry).selectedItemPosition < mCountriesResults!!.size) {
                            val country = mCountriesResults!![requireView().findViewById<Spinner>(R.id.spinnerCountry).selectedItemPosition]
                            loginUser.setCountryId(country!!.id)
                        }
                    }
                    REG_FIELD_ADDRESS -> {
                        loginUser.setAddress(requireView().findViewById<ThemedEditText>(R.id.etAddress).text.toString())
                    }
                    REG_FIELD_CONTACT_EMAIL -> {
                        loginUser.setContactEmail(requireView().findViewById<ThemedEditText>(R.id.etContactEmail).text.toString())
                    }
                    REG_FIELD_LOGIN -> {
                        loginUser.setLogin(requireView().findViewById<ThemedEditText>(R.id.etLogin).text.toString())
                    }
                    // Only year, month and day come from the picker. For example, 2000, month
                    // index 0, day 15 formats as "2000-01-15".
                    REG_FIELD_BIRTHDATE -> {
                        val date = datePickerToDate(requireView().findViewById<CustomDatePicker>(R.id.datePickerBirthdate))
                        loginUser.setBirthdate(SimpleDateFormat("yyyy-MM-dd", Locale.getDefault()).format(Date(date)))
                    }
                    REG_FIELD_GENDER -> {
                        // True only when the female button is checked; an unchecked group gives
                        // false.
                        loginUser.setFemale(requireView().findViewById<RadioGroup>(R.id.rgGender).checkedRadioButtonId === R.id.radio_button_female)
                    }
                    // The avatar is resized and cropped with 512×512 arguments, compressed to JPEG
                    // at quality 90 and Base64-encoded with DEFAULT flags, which wrap the output
                    // in lines. A null bitmap sends no image.
                    REG_FIELD_AVATAR -> {
                        if (mAvatarPath != null) {
                            val bitmap = BitmapUtils.resizeAndCrop(mAvatarPath, 512, 512)
                            if (bitmap != null) {
                                val stream = ByteArrayOutputStream()
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 90, stream)
                                val byteArray = stream.toByteArray()
                                val imageBase64 = android.util.Base64.encodeToString(byteArray, android.util.Base64.DEFAULT)
                                loginUser.setProfileImage(imageBase64)
                            }
                        }
                    }
                }
            }
        }

        // mapValues keeps each id key and takes the field's current text, so empty custom fields
        // are sent as "". A null map yields null.
        val customFields = mSortedMapCustomFields?.mapValues {
            it.value.text.toString()
        }
        loginUser.setCustomFields(customFields)

        // Always true here, because validateAndSend returns early unless the privacy switch is
        // checked.
        loginUser.setPrivacyPolicyAccepted(true)

        // The social model from the arguments is sent as a one-item list; without one the list is
        // not set.
        val socialModel: SocialModel? = arguments?.getParcelable(SOCIAL_MODEL_KEY)
        socialModel?.let {
            val socialModelsList = ArrayList<SocialModel>(1)
            socialModelsList.add(it)
            loginUser.setSocialModelsList(socialModelsList)
        }
    }


    /**
     * Ignores results that are not RESULT_OK and results that arrive while the fragment is
     * detached.
     */
    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (resultCode == Activity.RESULT_OK && activity != null) {
            when (requestCode) {
                // phone code chosen
                PhoneCodeChooserFragment.REQUEST_CODE -> {
                    // Assumes an OK result always carries an intent. An empty code resets the
                    // label to the generic code text.
                    mCurrentPhoneCode = data!!.getStringExtra(PhoneCodeChooserFragment.ARG_PHONE_CODE)
                    if (!TextUtils.isEmpty(mCurrentPhoneCode)) {
                        requireView().findViewById<TextView>(R.id.tvPhoneCode).text = mCurrentPhoneCode
                    } else {
                        requireView().findViewById<TextView>(R.id.tvPhoneCode).text = getString(R.string.code)
                    }
                }
                // A confirmed phone continues exactly like a sign-up that needed no SMS step.
                PhoneConfirmFragment.REQUEST_CODE -> {
                    moveToNextFragment()
                }
                // image picked by ChooseImageHelper
                ChooseImageHelper.REQUEST_CAMERA,
                ChooseImageHelper.REQUEST_GALLERY -> {
                    if (mChooseImageHelper != null) {
                        // The helper's returned path replaces the current one, and the preview and
                        // title update only when it is non-null.
                        mAvatarPath = mChooseImageHelper!!.onActivityResult(requestCode, data)
                        if (mAvatarPath != null) {
                            Glider.show(activity, File(mAvatarPath!!), requireView().findViewById<ImageView>(R.id.ivAvatar))
                            requireView().findViewById<ImageView>(R.id.ivAvatar).visibility = View.VISIBLE
                            changeButtonAvatarTitle()
                        }
                    }

                }
            }
        }
    }

    /**
     * The button title tracks mAvatarPath: add while null, change once set.
     */
    private fun changeButtonAvatarTitle() {
        requireView().findViewById<ThemedButton>(R.id.btnAvatar).text = getString(if (mAvatarPath == null) R.string.button_edit_text_add_avatar_title else R.string.button_edit_text_change_avatar_title)
    }

    /**
     * Runs SignUpRequest through the spice manager. Success goes to finishSignUp. Failure hides
     * the progress bar, re-enables submit and shows the server error.
     */
    private fun signUp(signUpModel: SignUpModel) {
        getSpiceManager().execute(SignUpRequest(signUpModel),
                object : BaseErrorRequestListener<RealmUser>(activity) {
                    override fun onRequestSuccess(loginUserTokenResponse: RealmUser?) {
                        finishSignUp(loginUserTokenResponse)
                    }

                    override fun onRequestFailure(statusCode: Int, errorResponse: ErrorResponse) {
                        requireView().findViewById<ThemedProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
                        requireView().findViewById<ThemedButton>(R.id.btnSubmit).isEnabled = true
                        showError(errorResponse)
                    }
                }
        )
    }

    /**
     * Hides progress and reports success. A null response ends here, leaving the screen in place.
     * An SMS-confirmation response opens PhoneConfirmFragment, whose OK result leads to
     * moveToNextFragment; otherwise it moves on directly.
     */
    private fun finishSignUp(loginUserTokenResponse: RealmUser?) {
        if (requireView().findViewById<ThemedProgressBar>(R.id.progressBar) != null) {
            requireView().findViewById<ThemedProgressBar>(R.id.progressBar).visibility = View.INVISIBLE
        }
        Toaster.showShort(activity, getString(R.string.registration_is_successful))
        if (loginUserTokenResponse == null) return
        if (loginUserTokenResponse.isSmsConfirmation) {
            PhoneConfirmFragment.startInActivityForResult(this)
        } else {
            moveToNextFragment()
        }
    }

    /**
     * Uses the response's multiline display when it holds an error, and the generic fix-errors
     * message otherwise.
     */
    private fun showError(errorResponse: ErrorResponse?) {
        if (errorResponse?.error != null) {
            errorResponse.showMultilineError(activity)
        } else {
            Toaster.showError(activity, R.string.please_fix_errors_and_try_again)
        }
    }

    /**
     * Pops the top back-stack entry immediately, then replaces R.id.container. It uses the
     * fragment class named under "fragment" with the stored "bundle", or GadgetListFragment when
     * there are no arguments. A host activity implementing LoginListener is notified last.
     */
    private fun moveToNextFragment() {
        val activity = activity
        val fm = activity?.supportFragmentManager
        fm?.popBackStackImmediate()

        val args = arguments
        if (args != null) {
            val bundle = args.getBundle("bundle")
            val fragment = args.getString("fragment")
            // Arguments built by newInstance are never null. A null "fragment" name therefore
            // means no replacement at all, only the pop and the listener call.
            if (fragment != null) {
                fm!!.beginTransaction().replace(R.id.container, Fragment.instantiate(this.activity, fragment, bundle)).commit()
            }
        } else {
            fm!!.beginTransaction().replace(R.id.container, GadgetListFragment.newInstance()).commit()
        }

        if (activity is LoginFragment.LoginListener) {
            activity.onLoginSuccess()
        }
    }

    override fun onDestroyView() {
        // Detaching the listeners keeps a late Realm update from calling requireView after the
        // view is gone.
        mCountriesResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    companion object {

        /**
         * Argument key for the SocialModel, read by loadFBUser and fillFields.
         */
        val SOCIAL_MODEL_KEY = "social_model_key"

        /**
         * These keys are compared exactly against field.key from getEndUserFields in both
         * initValidators and fillFields. Both when blocks must be kept in step.
         */
        val REG_FIELD_NAME = "name"
        val REG_FIELD_EMAIL = "email"
        val REG_FIELD_PHONE = "phone"
        val REG_FIELD_ZIP = "zip"
        val REG_FIELD_CITY = "city"
        val REG_FIELD_COUNTRY = "country_id"
        val REG_FIELD_ADDRESS = "address"
        val REG_FIELD_CONTACT_EMAIL = "contact_email"
        val REG_FIELD_LOGIN = "login"
        val REG_FIELD_BIRTHDATE = "birthdate"
        val REG_FIELD_GENDER = "gender" // true == female
        val REG_FIELD_AVATAR = "avatar"


        /**
         * Packs the post-login fragment class name, its bundle and the social model into the
         * arguments read by moveToNextFragment, loadFBUser and fillFields. Any of them may be
         * null.
         */
        fun newInstance(fragmentNameAfterLogin: String?, fragmentBundleAfterLogin: Bundle?, socialModel: SocialModel?): LoginSignUpFragment {

            val args = Bundle()
            args.putBundle("bundle", fragmentBundleAfterLogin)
            args.putString("fragment", fragmentNameAfterLogin)
            args.putParcelable(SOCIAL_MODEL_KEY, socialModel)
            val fragment = LoginSignUpFragment()
            fragment.arguments = args
            return fragment
        }

        /**
         * Sets year, month and day on a calendar for the current moment, so the time of day stays
         * that of the call. For example, a picker on 1990, month index 4, day 3 yields 3 May 1990
         * at the current clock time, in milliseconds. A null picker throws.
         */
        fun datePickerToDate(datePicker: DatePicker?): Long {
            val calendar = Calendar.getInstance(Locale.getDefault())
            calendar.set(Calendar.YEAR, datePicker!!.year)
            calendar.set(Calendar.MONTH, datePicker.month)
            calendar.set(Calendar.DAY_OF_MONTH, datePicker.dayOfMonth)
            return calendar.timeInMillis
        }
    }


}
