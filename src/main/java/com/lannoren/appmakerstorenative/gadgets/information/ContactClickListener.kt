/*
 * Opens a contact's value on click, first normalizing it by its type name. If the type matches no
 * normalizer, or normalizing throws IllegalArgumentException, the raw value is opened unchanged.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.Activity
import android.view.View

import com.lannoren.appmakerstorenative.gadgets.about_us.ContactsValueNormalizer
import com.lannoren.appmakerstorenative.utils.IntentUtils

class ContactClickListener(
        private val mActivity: Activity,
        private val mValue: String,
        private val mType: String) : View.OnClickListener {

    override fun onClick(view: View) {
        var stringUrl: String? = null
        try {
            stringUrl = mValue
            stringUrl = ContactsValueNormalizer.valueOf(mType).normalize(stringUrl)
        } catch (ie: IllegalArgumentException) { //ignored
        }

        IntentUtils.openLink(mActivity, stringUrl)
    }
}
