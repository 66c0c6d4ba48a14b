/*
 * Connects the shop's bottom bar to the fragment container. A tap arrives through onClick as a
 * view id. openFragmentById then pops back to the first screen for products, or pushes the history
 * or cart screen unless that screen is already shown. After any back-stack change, the bar's
 * selection follows the fragment then in the container, so Back also moves the highlight. The
 * delivery chooser's answer is passed on to the process-order screen, which is found by its tag.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.activity

import android.content.Context
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.view.View
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.TakeAwayCartFragment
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
        // Created and restored before the back-stack listener below, which uses it.
        bottomBarController = BottomBarController(this, this)
        bottomBarController.onCreate(savedInstanceState)
        supportFragmentManager.addOnBackStackChangedListener {
            // Any other screen, such as a category or a product, selects the products tab.
            bottomBarController.setSelection(when (shownFragment) {
                is TakeAwayCartFragment -> R.id.btnCart
                is TakeAwayOrderHistory -> R.id.btnHistory
                else -> R.id.btnProducts
            })
        }
    }

    override fun onSaveInstanceState(outState: Bundle) {
        super.onSaveInstanceState(outState)
        // Runs after super, so the controller adds its state to the same bundle that onCreate
        // later hands back to it.
        bottomBarController.onSaveInstanceState(outState)
    }

    override fun onClick(v: View) {
        openFragmentById(v.id)
    }

    private val shownFragment: Fragment?
        get() = supportFragmentManager.findFragmentById(R.id.container)

    override fun openFragmentById(id: Int) {
        when (id) {
            R.id.btnProducts -> BaseRealmGadgetFragment.popBackStackToRoot(supportFragmentManager)
            // Tapping the tab that is already shown does nothing, so no duplicate goes onto the
            // back stack.
            R.id.btnHistory -> if (shownFragment !is TakeAwayOrderHistory) showTab(TakeAwayOrderHistory())
            R.id.btnCart -> if (shownFragment !is TakeAwayCartFragment) showTab(TakeAwayCartFragment.newInstance())
        }
    }

    /** Shows a tab's screen, with the shown screen's arguments: the gadget's id. */
    private fun showTab(fragment: Fragment) {
        fragment.arguments = Bundle(shownFragment?.arguments)
        // Each tab goes onto the back stack, so Back returns to the screen it replaced.
        supportFragmentManager.beginTransaction().replace(R.id.container, fragment).addToBackStack(null).commit()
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
