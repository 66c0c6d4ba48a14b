package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.content.DialogInterface

/**
 * The consent dialog's OK button: stores that the privacy policy was accepted.
 */
class VerifyAlertListener(private val context: Context) : DialogInterface.OnClickListener {

    override fun onClick(dialog: DialogInterface?, which: Int) {
        // The button pressed (which) is ignored: any button given this listener records the
        // consent.
        PrivacyPolicyVerifier.markAsVerified(context)
    }
}
