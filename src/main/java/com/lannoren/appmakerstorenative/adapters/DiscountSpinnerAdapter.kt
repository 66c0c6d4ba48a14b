/*
 * Shows discounts in simple list rows, each row's text being the discount's toString, as
 * ArrayAdapter makes it.
 */
package com.lannoren.appmakerstorenative.adapters

import android.support.v4.app.FragmentActivity
import android.widget.ArrayAdapter
import com.lannoren.appmakerstorenative.data.realm.Discount

/**
 * A take-away gadget's discounts, one a row.
 */
class DiscountSpinnerAdapter(activity: FragmentActivity) : ArrayAdapter<Discount>(activity, android.R.layout.simple_list_item_1) {

    fun setData(discounts: ArrayList<Discount>) {
        // Clearing first makes setData replace the rows rather than append to them.
        clear()
        addAll(discounts)
    }
}
