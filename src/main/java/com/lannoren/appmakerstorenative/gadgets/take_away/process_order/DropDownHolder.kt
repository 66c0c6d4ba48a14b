/*
 * Binds one TADropDown to two views: a spinner row that lists its options, and a top row that
 * shows the drop-down's name and a price. Each selection is stored in selectedOption before the
 * optional callback runs, so the owner can read the new option and then push a price back through
 * setAmount. The top row stays hidden while the amount is zero.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.view.View
import android.widget.AdapterView
import android.widget.Spinner
import android.widget.TextView
import com.lannoren.appmakerstorenative.adapters.TakeAwayDropDownsAdapter
import com.lannoren.appmakerstorenative.data.realm.TADropDown
import com.lannoren.appmakerstorenative.data.realm.TADropDownOption
import com.lannoren.appmakerstorenative.R
import java.util.Locale

class DropDownHolder(val topView: View,
                     val spinnerView: View,
                     val taDropDown: TADropDown,
                     val currency: String?,
                     onDropDownSelectedListener: (() -> Unit)?) {

    val tvTitle = spinnerView.findViewById<TextView>(R.id.tvTitle)
    val tvLabel = topView.findViewById<TextView>(R.id.tvLabel)
    val tvAmount = topView.findViewById<TextView>(R.id.tvAmount)

    val spinner = spinnerView.findViewById<Spinner>(R.id.spinner)

    var selectedOption: TADropDownOption? = null

    init {
        setLabel(taDropDown.name)
        // Starting at zero hides the top row until the owner sets a non-zero price.
        setAmount(0f)
        tvTitle.text = taDropDown.name

        val adapter = TakeAwayDropDownsAdapter(currency)
        spinner.adapter = adapter
        adapter.setData(taDropDown.options)

        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, view: View?, position: Int, id: Long) {
                // Stored before the callback so the listener sees the option just chosen, not the
                // previous one.
                selectedOption = adapter.getItem(position)
                onDropDownSelectedListener?.invoke()
            }

            override fun onNothingSelected(parent: AdapterView<*>) {}
        }
    }

    /**
     * Showing the holder also shows the top row, even if setAmount had hidden it for a zero price.
     */
    fun setVisible(visible: Boolean) {
        if(visible) {
            spinnerView.visibility = View.VISIBLE
            topView.visibility = View.VISIBLE
        } else {
            spinnerView.visibility = View.GONE
            topView.visibility = View.GONE
        }
    }

    fun setLabel(label: String) {
        tvLabel.text = "$label:"
    }

    /**
     * Zero hides the top row, and the text is left as it was. Any other value shows the row, e.g.
     * 2.5f with currency "EUR" gives "2.50 EUR". Locale.US keeps a dot as the decimal separator
     * whatever the device locale.
     */
    fun setAmount(price: Float) {
        if (price == 0f) {
            topView.visibility = View.GONE
        } else {
            topView.visibility = View.VISIBLE
            tvAmount.text = String.format(Locale.US, "%.2f %s", price, currency)
        }
    }
}
