package com.lannoren.appmakerstorenative.utils

import android.content.Context
import android.support.v7.app.AlertDialog
import android.view.View
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus

/**
 * The consent dialog's privacy policy button: shows the policy text in a dialog of its own, over
 * the consent dialog, which stays open.
 */
class VerifyButtonListener(private val context: Context) : View.OnClickListener {

    override fun onClick(view: View?) {
        // The context must be an activity for the dialog to show. A missing status gives a null
        // message, so only the title shows.
        AlertDialog.Builder(context)
                .setTitle(R.string.privacy_policy)
                .setMessage(RealmAppStatus.getInstance()?.privacyPolicyText)
                .setPositiveButton(android.R.string.ok, null)
                .show()
    }
}
