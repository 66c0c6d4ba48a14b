package com.lannoren.appmakerstorenative.gadgets.take_away

import android.os.Bundle
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.realm.RealmLong
import com.lannoren.appmakerstorenative.fragments.SubGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import io.realm.Realm

/**
 * A screen of the take-away shop: the shop's settings, and a second spice manager that runs the
 * cart's requests one after another. Kotlin, for the cart view's `singleThreadSpiceManager`
 * property; isPoppingBackStack is the Java base's.
 */
abstract class TakeAwayBaseFragment : BaseRealmGadgetFragment() {

    /**
     * The cart presenter queues a removal and then a fetch here, and counts on the fetch seeing
     * the removal.
     */
    protected val mSingleThreadSpiceManager = AppSpiceManager()

    val singleThreadSpiceManager: AppSpiceManager
        get() = mSingleThreadSpiceManager

    val realmGadget: RealmGadget?
        get() = realm.where(RealmGadget::class.java).equalTo("id", gadgetId).findFirst()

    /** The shop's currency code, such as "EUR". */
    val currency: String
        get() = gadgetSettings?.currency?.code ?: ""

    /** The shop's wording for orders instead of carts. */
    val applyFFG: Boolean
        get() = gadgetSettings?.isApplyFFG ?: false

    val allowPurchaseWithZeroPrice: Boolean
        get() = gadgetSettings?.isAllowPurchaseWithZeroPrice ?: false

    val jumpToNextItemWhileScrolling: Boolean
        get() = gadgetSettings?.isJumpToNextItemWhileScrolling ?: false

    val showSubProducts: Boolean
        get() = gadgetSettings?.isShowSubProducts ?: false

    fun getRealmInstance(): Realm = realm

    /** Shows an item's sub-gadgets in the host's bar. */
    fun initSubgadgets(subGadgetIds: List<RealmLong>?) {
        // Only a host whose layout has the sub-gadget bar gets it. In any other host the call does
        // nothing.
        if (activity?.findViewById<android.view.View>(R.id.subgadgets) != null) {
            fragmentManager!!.beginTransaction().replace(R.id.subgadgets, SubGadgetFragment.newInstance(subGadgetIds)).commit()
        }
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // The shop's screens have menu items (search, share).
        setHasOptionsMenu(true)
    }

    override fun onStart() {
        super.onStart()
        // Started only while the screen is started, and stopped before the base's onStop.
        mSingleThreadSpiceManager.start(activity)
    }

    override fun onStop() {
        mSingleThreadSpiceManager.shouldStop()
        super.onStop()
    }
}
