/*
 * Hosts a gadget's screens in the gadget layout and starts the fragment named in its intent, as
 * ThemedActivity does. Gadget and sub-gadget selections from its fragments both go to one
 * GadgetTransactionImpl, made at first use. The back key goes first to the fragment in the
 * container when that fragment implements OnBackPressedListener.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener

/**
 * Hosts a gadget's screens, with the bar of its sub-gadgets above them.
 */
open class GadgetActivity : ThemedActivity(), OnGadgetFragmentInteractionListener, OnGadgetChildFragmentInteractionListener {

    override val layoutId = R.layout.activity_gadget

    private val mGadgetTransaction by lazy { GadgetTransactionImpl(this) }

    override fun onNewGadgetSelected(key: String?, gadgetId: Long) {
        mGadgetTransaction.onNewGadgetSelected(key, gadgetId)
    }

    override fun onGadgetChildSelected(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>?) {
        mGadgetTransaction.onGadgetChildSelected(fragment, addToBackStack, subGadgetIds)
    }

    override fun onBackPressed() {
        val fragment = supportFragmentManager.findFragmentById(R.id.container)
        // Only a fragment that reports it handled the key stops the activity's own back handling;
        // any other fragment falls through to the default, which pops the back stack or finishes.
        if (fragment is OnBackPressedListener && fragment.onBackPressed()) {
            return
        }
        super.onBackPressed()
    }

    companion object {
        /**
         * A null fragmentName throws here, before any intent is built.
         */
        fun start(activity: Activity, fragmentName: String?, args: Bundle) {
            activity.startActivity(getStartIntent(activity, fragmentName!!, args))
        }

        fun getStartIntent(context: Context, fragmentName: String, args: Bundle?): Intent =
                ThemedActivity.getStartIntent(context, GadgetActivity::class.java, fragmentName, args)
    }
}
