/*
 * Drives a bottom bar of three image buttons (products, history, cart) and a badge count. The
 * constructor finds every view in the activity, gives all three buttons the same click listener
 * and gives each its own state-list background. setSelection keeps one button selected and records
 * its id in selectedId. onSaveInstanceState and onCreate carry that id across recreation through a
 * Bundle, and products is the default when there is no saved state.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.app.Activity
import android.graphics.Color
import android.graphics.drawable.ShapeDrawable
import android.graphics.drawable.StateListDrawable
import android.graphics.drawable.shapes.RectShape
import android.os.Bundle
import android.support.annotation.IdRes
import android.support.v4.content.ContextCompat
import android.view.View
import android.widget.ImageButton
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.AppContentSettings

class BottomBarController(activity: Activity, onClickListener: View.OnClickListener) {

    /**
     * Bundle key under which selectedId is saved and restored.
     */
    private val ARG_SELECTION = "arg_selection"

    var selectedId: Int = 0
        private set

    private val tvBadgeCount: TextView?
    private val btnProducts: ImageButton
    private val btnOrderHistory: ImageButton
    private val btnCart: ImageButton
    private val llBottomBar: View

    init {
        tvBadgeCount = activity.findViewById<View>(R.id.tvCount) as TextView
        btnProducts = activity.findViewById<View>(R.id.btnProducts) as ImageButton
        btnOrderHistory = activity.findViewById<View>(R.id.btnHistory) as ImageButton
        btnCart = activity.findViewById<View>(R.id.btnCart) as ImageButton
        llBottomBar = activity.findViewById(R.id.llBottomBar)

        btnProducts.setOnClickListener(onClickListener)
        btnCart.setOnClickListener(onClickListener)
        btnOrderHistory.setOnClickListener(onClickListener)

        // Each button gets a fresh drawable, because a StateListDrawable follows the state of the
        // view that owns it.
        btnProducts.background = generateStateListDrawable()
        btnOrderHistory.background = generateStateListDrawable()
        btnCart.background = generateStateListDrawable()
    }

    private fun generateStateListDrawable(): StateListDrawable {
        // The selected and pressed colour is read from AppContentSettings every time a drawable is
        // built.
        val backgroundColor = AppContentSettings.getInstance().backgroundColor

        val shape = RectShape()

        val drawableWhite = ShapeDrawable(shape)
        drawableWhite.paint.color = Color.WHITE

        val drawableBackgroundColor = ShapeDrawable(shape)
        drawableBackgroundColor.paint.color = backgroundColor

        val result = StateListDrawable()
        // Order matters: a StateListDrawable uses the first entry that matches. The empty state
        // set matches everything, so it must come last, or the buttons would always be white.
        result.addState(intArrayOf(android.R.attr.state_selected), drawableBackgroundColor)
        result.addState(intArrayOf(android.R.attr.state_pressed), drawableBackgroundColor)
        result.addState(intArrayOf(), drawableWhite)
        return result
    }

    fun setVisible(visible: Boolean) {
        llBottomBar.visibility = if (visible)  View.VISIBLE else View.GONE
    }

    fun setSelection(@IdRes resId: Int) {
        // Passing the id that is already selected does nothing.
        if (resId != selectedId) {
            btnProducts.isSelected = false
            btnOrderHistory.isSelected = false
            btnCart.isSelected = false
            selectedId = resId

            // An id that is none of the three buttons leaves all of them unselected but is still
            // stored in selectedId.
            when (resId) {
                R.id.btnProducts -> {
                    btnProducts.isSelected = true
                }
                R.id.btnHistory -> {
                    btnOrderHistory.isSelected = true
                }
                R.id.btnCart -> {
                    btnCart.isSelected = true
                }
            }
        }
    }

    fun onSaveInstanceState(outState: Bundle) {
        outState.putInt(ARG_SELECTION, selectedId)
    }

    fun onCreate(state: Bundle?) {
        // The products default applies only when state is null. A Bundle without the key yields 0,
        // which equals the initial selectedId, so nothing gets selected.
        setSelection(state?.getInt(ARG_SELECTION)?: R.id.btnProducts)
    }

    fun updateBadgeCount(count: Int) {
        if (tvBadgeCount != null) {
            tvBadgeCount.text = count.toString()
            // For example, 3 shows "3", while 0 or a negative count hides the badge.
            tvBadgeCount.visibility = if (count > 0) View.VISIBLE else View.GONE
        }
    }

    /**
     * Only a true value changes the cart icon; false leaves whatever icon is already set.
     */
    fun applyFFG(applyFFG: Boolean) {
        if (applyFFG) {
            val context = btnCart.context
            btnCart.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_cart_selector_label))
        }
    }
}
