/*
 * Feeds a product's priced sizes to a spinner. The closed spinner and its drop-down rows use the
 * platform's plain text layouts and the same text. A product whose size list is null gives an
 * empty spinner.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.content.res.Resources
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice
import java.util.Locale

/**
 * A product's sizes, each with its price: "Large - 9.50 EUR".
 */
class PricesSpinnerAdapter(resources: Resources, item: RealmTakeAwayItem, private val currency: String) : BaseAdapter() {

    private val mSizes: List<TakeAwayPrice> = item.pricedSizes ?: emptyList()

    override fun getCount() = mSizes.size

    /**
     * An index out of range returns null here, while getItemId and the rows index the list
     * directly.
     */
    override fun getItem(position: Int): TakeAwayPrice? = mSizes.getOrNull(position)

    override fun getItemId(position: Int) = mSizes[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            row(android.R.layout.simple_spinner_item, position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent)

    private fun row(layout: Int, position: Int, convertView: View?, parent: ViewGroup): View {
        // Reuses the recycled row when the spinner passes one. Both layouts are plain TextViews,
        // which is why the cast holds.
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(layout, parent, false)
        // Locale.US keeps a dot as the decimal separator on any device: a price of 9.5 shows as
        // 9.50.
        val size = mSizes[position]
        (view as TextView).text = String.format(Locale.US, "%s - %.2f %s", size.name, size.price, currency)
        return view
    }
}
