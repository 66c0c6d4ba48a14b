/*
 * Shows a privacy policy dialog until the user accepts it. verify returns null, with no dialog,
 * once the in-memory flag is set, or when the app status reports protection or acceptance is
 * already stored under POLICY_ACCEPTED. Otherwise it shows a dialog that back and outside taps
 * can't dismiss. markAsVerified stores the acceptance that isAccepted reads.
 */
package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.support.v7.app.AlertDialog
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus
import com.lannoren.appmakerstorenative.gcm.Prefs

object PrivacyPolicyVerifier {
    const val POLICY_ACCEPTED = "PrivacyPolicyVerifier.POLICY_ACCEPTED"
    /**
     * Kept only for the life of the process, so after a restart verify checks the stored flag
     * again.
     */
    private var sVerified: Boolean = false


    fun verify(context: Context): AlertDialog? {
        if (sVerified) {
            return null
        }
        if (RealmAppStatus.getInstance().isProtection || isAccepted(context)) {
            sVerified = true
            return null
        }
        val dialog = AlertDialog.Builder(context)
                .setMessage(R.string.by_using_app_you_agree_policy)
                .setNeutralButton(R.string.privacy_policy, null)
                .setPositiveButton(android.R.string.ok, VerifyAlertListener(context))
                .setCancelable(false)
                .show()
        // The neutral button gets its listener directly after show(), because getButton only finds
        // buttons once the dialog exists, and this keeps a tap from closing the dialog.
        val button = dialog.getButton(AlertDialog.BUTTON_NEUTRAL)
        button.setOnClickListener(VerifyButtonListener(context))
        return dialog
    }

    fun isAccepted(context: Context): Boolean {
        return Prefs.get(context).getBoolean(POLICY_ACCEPTED, false)
    }

    fun markAsVerified(context: Context) {
        Prefs.get(context).edit().putBoolean(POLICY_ACCEPTED, true).apply()
    }
}
