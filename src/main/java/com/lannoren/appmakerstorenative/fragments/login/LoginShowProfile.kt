/*
 * Displays the signed-in user's stored profile. onViewCreated wires the edit and change-password
 * buttons, then setViews walks the app's configured end-user field keys, and setNotEmptyView
 * reveals the matching row for each key only when the user has a value for it. initCustomFields
 * then fills a container with one inflated row per custom field that has a non-empty value, or
 * hides the container when there are none. Rows are only ever made visible here and never hidden
 * again, so a row whose key is not configured keeps the visibility its layout gives it.
 */
package com.lannoren.appmakerstorenative.fragments.login

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.RealmUserDeserializer
import com.lannoren.appmakerstorenative.data.realm.EndUserCustomField
import com.lannoren.appmakerstorenative.data.realm.EndUserField
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_ADDRESS
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_AVATAR
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_BIRTHDATE
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_CITY
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_CONTACT_EMAIL
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_COUNTRY
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_EMAIL
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_GENDER
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_LOGIN
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_NAME
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_PHONE
import com.lannoren.appmakerstorenative.fragments.login.LoginSignUpFragment.Companion.REG_FIELD_ZIP
import com.lannoren.appmakerstorenative.utils.Glider
import io.realm.RealmList
import java.util.Date
import kotlinx.android.synthetic.main.fragment_login_show_profile.*

class LoginShowProfile : BaseAppFragment() {

    // The synthetic view properties used below (btnEditProfile, llEmail and so on) resolve against
    // the view inflated here, so they are only usable from onViewCreated onward.
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_login_show_profile, container, false)
    }

    // Listeners are attached first, then the fixed rows and then the custom rows are filled; each
    // of the two fill methods reads the user again through RealmUser.getUser().
    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        // Swaps this screen in R.id.container for the edit screen and pushes the transaction onto
        // the back stack under LOGIN, so pressing back returns here.
        btnEditProfile.setOnClickListener {
            fun actEditProfile() {
                val profile = LoginEditProfile.newInstance()
                // The not-null assertion throws if the fragment is no longer attached when the
                // click arrives.
                fragmentManager!!.beginTransaction()
                        .replace(R.id.container, profile)
                        .addToBackStack(LOGIN)
                        .commit()
            }
            actEditProfile()
        }

        btnChangePassword.setOnClickListener {
            fun actChangePassword() {
                val changePasswordDialog = LoginChangePassword.newInstance()
                // Shown as a dialog over this screen rather than a replacement, tagged with LOGIN.
                changePasswordDialog.show(fragmentManager, LOGIN)
            }
            actChangePassword()
        }

        setViews()
        initCustomFields()
    }

    // Builds one row per custom field of the current user inside llCustomFields.
    private fun initCustomFields() {
        fun getUser(): RealmUser? = RealmUser.getUser()
        // A missing user, a null list and an empty list all lead to the run block, which hides the
        // container and returns before any row is built.
        val endUserCustomFieldList = getUser()?.customFields?.takeIf { !it.isEmpty() } ?: run {
            fun hideCustomFields() {
                llCustomFields!!.visibility = View.GONE
            }
            hideCustomFields()
            return
        }

        fun showCustomFields() {
            llCustomFields!!.visibility = View.VISIBLE
        }
        showCustomFields()
        // Clears rows left by an earlier call, so running this again does not duplicate them.
        llCustomFields!!.removeAllViews()

        for (endUserCustomField: EndUserCustomField in endUserCustomFieldList) {
            fun setCustomField() {
                // Inflated with attachToRoot false, so the row stays detached until its value
                // passes the check below.
                val linearLayoutField = activity!!.layoutInflater.inflate(R.layout.fragment_login_show_profile_custom_field, llCustomFields, false) as LinearLayout

                val customFieldTitle: String? = endUserCustomField.title
                customFieldTitle?.let {
                    fun setTitle() {
                        val textViewCustomFieldTitle: TextView = linearLayoutField.findViewById<TextView>(R.id.text_view_custom_field_title)
                        // A trailing colon is appended, so a title of "Hobby" is shown as
                        // "Hobby:".
                        textViewCustomFieldTitle.text = "$customFieldTitle:"
                    }
                    setTitle()
                }

                val customFieldValue = endUserCustomField.value
                customFieldValue?.let {
                    fun setValue() {
                        val textViewCustomField: TextView = linearLayoutField.findViewById<TextView>(R.id.text_view_custom_field)
                        textViewCustomField.text = customFieldValue
                    }
                    setValue()
                }

                // Rows whose value is null or "" are dropped even when they have a title, and the
                // container stays visible even if every row is dropped.
                if (!customFieldValue.isNullOrEmpty()) {
                    llCustomFields!!.addView(linearLayoutField)
                }
            }
            setCustomField()
        }
    }

    private fun setViews() {
        val user: RealmUser? = RealmUser.getUser()
        val endUserFields: RealmList<EndUserField>? = RealmAppStatus.getInstance().getEndUserFields()
        // With no user, nothing is shown; a null field list from RealmAppStatus skips all rows as
        // well.
        if (user == null) return

        endUserFields?.let {
            fun setFields() {
                // Only keys in this configured list are shown, and in this order; a repeated key
                // sets the same row a second time with the same result.
                for (field in endUserFields) {
                    fun setField() {
                        val key = field.key
                        setNotEmptyView(user, key)
                    }
                    setField()
                }
            }
            setFields()
        }
    }

    // Each known REG_FIELD key is mapped to its row; a null or unknown key matches no branch and
    // changes nothing.
    private fun setNotEmptyView(user: RealmUser, key: String?) {
        if (key == REG_FIELD_EMAIL) {
            fun setEmail() {
                setNotEmptyText(llEmail, tvEmail, user.email)
            }
            setEmail()

        } else if (key == REG_FIELD_GENDER) {
            fun setGender() {
                // A null isFemale leaves the gender row as the layout has it; true shows the
                // female string and false shows the male one.
                val isFemale = user.isFemale ?: return
                fun setLlGender() {
                    tvGender!!.setText(if (isFemale) R.string.female else R.string.male)
                    llGender.visibility = View.VISIBLE
                }
                setLlGender()
            }
            setGender()

        } else if (key == REG_FIELD_AVATAR) {
            fun setAvatar() {
                // Without an avatar the row is left alone; otherwise it is made visible and the
                // avatar's original image is loaded into ivShowProfileAvatar through Glider.
                val avatar = user.avatar ?: return

                fun setVisible() {
                    llShowProfileAvatar.visibility = View.VISIBLE
                }
                setVisible()

                Glider.show(getActivity(), avatar.original, ivShowProfileAvatar)
            }
            setAvatar()

        } else if (key == REG_FIELD_NAME) {
            fun setName() {
                // The name key controls two rows, and each is shown independently, so a user with
                // only a first name shows just that row.
                setNotEmptyText(llFirstName, tvFirstName, user.firstName)
                setNotEmptyText(llLastName, tvLastName, user.lastName)
            }
            setName()

        } else if (key == REG_FIELD_PHONE) {
            fun setPhone() {
                setNotEmptyText(llPhone, tvPhone, user.phone)
            }
            setPhone()

        } else if (key == REG_FIELD_CONTACT_EMAIL) {
            fun setContactEmail() {
                setNotEmptyText(llContactEmail, tvContactEmail, user.contactEmail)
            }
            setContactEmail()

        } else if (key == REG_FIELD_LOGIN) {
            fun setLogin() {
                setNotEmptyText(llLogin, tvLogin, user.login)
            }
            setLogin()

        } else if (key == REG_FIELD_BIRTHDATE) {
            fun setBirth() {
                val birth = user.birth

                // A birth value of 0 counts as no birth date; any other value is read as
                // milliseconds since the epoch by Date and formatted with
                // RealmUserDeserializer.DATE_FORMAT.
                val hasBirth = birth != 0L
                if (!hasBirth) {
                    return
                }

                llBirthdate.visibility = View.VISIBLE
                tvBirthdate.text = RealmUserDeserializer.DATE_FORMAT.format(Date(birth))
            }
            setBirth()

        } else if (key == REG_FIELD_ZIP) {
            fun setZip() {
                setNotEmptyText(llZipCode, tvZipCode, user.zip)
            }
            setZip()

        } else if (key == REG_FIELD_COUNTRY) {
            fun setCountry() {
                setNotEmptyText(llCountry, tvCountry, user.countryName)
            }
            setCountry()

        } else if (key == REG_FIELD_CITY) {
            fun setCity() {
                setNotEmptyText(llCity, tvCity, user.city)
            }
            setCity()

        } else if (key == REG_FIELD_ADDRESS) {
            fun setAddress() {
                setNotEmptyText(llAddress, tvAddress, user.address)
            }
            setAddress()
        }
    }

    // Shows the row and its text only when the text is neither null nor empty
    private fun setNotEmptyText(linearLayout: View?, textView: TextView?, text: String?) {
        // Whitespace-only text such as " " is not empty to TextUtils.isEmpty, so its row is still
        // shown.
        if (!TextUtils.isEmpty(text)) {
            fun setText() {
                // Safe calls skip a row or text view that is null, and the other one is still set.
                linearLayout?.visibility = View.VISIBLE
                textView?.text = text
            }
            setText()
        }
    }


    companion object {

        /**
         * Used both as the back-stack name for the edit screen and as the tag of the
         * change-password dialog.
         */
        val LOGIN = "login"

        /**
         * Takes no arguments; everything shown is read from the stored user and app status once
         * the view is created.
         */
        fun newInstance(): LoginShowProfile = LoginShowProfile()
    }
}
