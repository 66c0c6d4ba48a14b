/*
 * Drop-down of a take-away order's options. setData replaces them, and the closed spinner and its
 * list both make their rows through row, adding price and currency after an option that costs
 * something.
 */
package com.lannoren.appmakerstorenative.adapters

import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.BaseAdapter
import android.widget.TextView
import com.lannoren.appmakerstorenative.data.realm.TADropDownOption
import java.util.Locale

/**
 * The options of a take-away order's drop-down, each with its price when it has one:
 * "Add cutlery (+0.20 EUR)".
 */
class TakeAwayDropDownsAdapter(private val currency: String?) : BaseAdapter() {

    private var mOptions: List<TADropDownOption> = emptyList()

    fun setData(options: List<TADropDownOption>?) {
        // A null list is stored as empty, so the count is 0 instead of failing.
        mOptions = options ?: emptyList()
        notifyDataSetChanged()
    }

    override fun getCount() = mOptions.size

    /**
     * Returns null out of range instead of throwing, unlike getItemId and row, which index
     * directly.
     */
    override fun getItem(position: Int): TADropDownOption? = mOptions.getOrNull(position)

    override fun getItemId(position: Int) = mOptions[position].id

    override fun getView(position: Int, convertView: View?, parent: ViewGroup): View =
            row(android.R.layout.simple_spinner_item, position, convertView, parent)

    override fun getDropDownView(position: Int, convertView: View?, parent: ViewGroup): View =
            row(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent)

    private fun row(layout: Int, position: Int, convertView: View?, parent: ViewGroup): View {
        val view = convertView ?: LayoutInflater.from(parent.context).inflate(layout, parent, false)
        val option = mOptions[position]
        (view as TextView).text = if (option.price > 0) String.format(Locale.US, "%s (+%.2f %s)", option.option, option.price, currency) else option.option
        return view
    }
}
