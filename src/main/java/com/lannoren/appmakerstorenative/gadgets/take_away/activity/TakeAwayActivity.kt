package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.view.View
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarController
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistory
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayDeliveryChooserFragment.DeliveryChooserListener
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment

/**
 * Hosts a take-away gadget's screens, with the shop's bottom bar (products, history, cart) and
 * the category picker above them.
 */
class TakeAwayActivity : GadgetActivity(), BottomBarInteractionListener, View.OnClickListener, DeliveryChooserListener {

    override val layoutId = R.layout.activity_take_away

    lateinit var bottomBarController: BottomBarController
        private set

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        bottomBarController = BottomBarController(this, this)
        bottomBarController.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener {
            bottomBarController.setSelection(if (supportFragmentManager.backStackEntryCount == 0) R.id.btnProducts else 0)
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        bottomBarController.onSaveInstanceState(outState)
    }

    override fun onClick(v: View) {
        openFragmentById(v.id)
    }

    override fun openFragmentById(id: Int) {
        when (id) {
            R.id.btnProducts -> BaseRealmGadgetFragment.popBackStackToRoot(supportFragmentManager)
            R.id.btnHistory -> openTab(TakeAwayOrderHistory())
        }
    }

    /** Opens a tab's screen over the shop's first screen, for the same gadget. */
    private fun openTab(fragment: BaseRealmGadgetFragment) {
        BaseRealmGadgetFragment.popBackStackToRoot(supportFragmentManager)
        fragment.arguments = Bundle(supportFragmentManager.findFragmentById(R.id.container)?.arguments)
        onGadgetChildSelected(fragment, true, null)
    }

    /** The delivery chooser answers the activity; the process-order screen waits for it. */
    override fun onDeliveryChosen(intent: Intent?) {
        (supportFragmentManager.findFragmentByTag(TakeAwayProcessOrderFragment.TAG_FRAGMENT_PROCESS_ORDER) as? DeliveryChooserListener)?.onDeliveryChosen(intent)
    }

    companion object {
        fun getStartIntent(context: Context, fragmentName: String, args: Bundle?): Intent =
                ThemedActivity.getStartIntent(context, TakeAwayActivity::class.java, fragmentName, args)
    }
}
