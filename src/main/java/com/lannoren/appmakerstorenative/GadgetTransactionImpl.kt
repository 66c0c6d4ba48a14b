/*
 * Turns a gadget selection into navigation. A gadget key and id become an Intent for one of three
 * host activities, or a chosen child fragment is swapped into the current activity's layout along
 * with a sub-gadget list. onNewGadgetSelected and openGadget both go through the companion
 * getStartIntent, which resolves the fragment class and picks the host. onGadgetChildSelected
 * works directly on the wrapped activity's fragment manager. Both paths catch
 * Fragment.InstantiationException and show an error toast instead of crashing.
 */
package com.lannoren.appmakerstorenative

import android.app.Activity
import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v4.app.FragmentActivity
import android.util.Log

import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.OnGadgetFragmentInteractionListener
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetLoader
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment
import com.lannoren.appmakerstorenative.gadgets.poi.PoiDetailFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.utils.Toaster

import org.jetbrains.anko.AnkoLogger

class GadgetTransactionImpl(private val activity: FragmentActivity) : OnGadgetFragmentInteractionListener, OnGadgetChildFragmentInteractionListener, AnkoLogger {

    override fun onNewGadgetSelected(key: String?, gadgetId: Long) {
        openGadget(key, gadgetId)
    }

    /**
     * Starts nothing when getStartIntent returns null, which happens for a null key or a fragment
     * class that cannot be instantiated. The default itemId of 0 keeps the parent gadget fragment.
     */
    fun openGadget(key: String?, gadgetId: Long, itemId: Long = 0, isItem: Boolean = false) {
        getStartIntent(activity, key, gadgetId, itemId, isItem)?.let { activity.startActivity(it) }
    }

    override fun onGadgetChildSelected(fragment: Fragment, addToBackStack: Boolean, subGadgetIds: List<RealmLong>?) {
        try {
            // Both replacements go into one transaction, so they commit and pop together.
            // setCustomAnimations only applies to operations added after it, so the subgadgets
            // swap is not animated while the container swap is.
            val fragmentTransaction = activity.supportFragmentManager
                    .beginTransaction()
                    .replace(R.id.subgadgets, SubGadgetFragment.newInstance(subGadgetIds))
                    .setCustomAnimations(R.animator.ams_transition_enter, R.animator.ams_transition_exit, R.animator.ams_transition_pop_enter, R.animator.ams_transition_pop_exit)
                    .replace(R.id.container, fragment)
            if (addToBackStack) {
                fragmentTransaction.addToBackStack(fragment.javaClass.name)
            }
            fragmentTransaction.commit()
        } catch (e: Fragment.InstantiationException) {
            Toaster.showError(activity, "This gadget is not implemented yet")
            e.printStackTrace()
        } catch (e: IllegalStateException) {
            Log.e("GadgetTransactionImpl", "Fragment already lost state")
        }

    }

    companion object {
        /**
         * Returns null for a null key or an uninstantiable fragment. Routes are checked in order:
         * a resolved PoiDetailFragment goes to GadgetActivityNoActionBar even for the take_away
         * key, then take_away goes to TakeAwayActivity, and everything else goes to
         * GadgetActivity. All three receive the same bundle.
         */
        fun getStartIntent(context: Context, key: String?, gadgetId: Long, itemId: Long = 0, isItem: Boolean = false): Intent? {
            if (key == null)
                return null

            try {
                val bundle = Bundle()
                bundle.putLong("gadget_id", gadgetId)
                bundle.putLong("param_id", itemId)
                var fragmentClassByKey = GadgetLoader.getFragmentNameByKey(key)
                // The fragment is created only so its type can be checked. For itemId 5 on a
                // GadgetParentFragment, the class name becomes the child class chosen by isItem,
                // while itemId 0 keeps the parent class.
                val fragment = Fragment.instantiate(context, fragmentClassByKey)
                if (itemId > 0 && fragment is GadgetParentFragment) {
                    fragmentClassByKey = fragment.getChildFragmentClass(isItem).name
                }
                if (fragmentClassByKey == PoiDetailFragment::class.java.name)
                    return GadgetActivityNoActionBar.getStartIntent(context, fragmentClassByKey, bundle)
                else if (key == "take_away") {
                    return TakeAwayActivity.getStartIntent(context, fragmentClassByKey, bundle)
                }
                return GadgetActivity.getStartIntent(context, fragmentClassByKey, bundle)
            } catch (e: Fragment.InstantiationException) {
                if (context is Activity)
                    Toaster.showError(context, "This gadget is not implemented yet")
                e.printStackTrace()
                return null
            }

        }
    }

}
