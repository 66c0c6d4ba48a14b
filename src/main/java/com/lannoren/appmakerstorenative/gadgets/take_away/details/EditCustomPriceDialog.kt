/*
 * A dialog for editing one price. newInstance packs the initial price, the currency label and a
 * zero-price flag into the arguments, and onViewCreated reads them back to fill the field and
 * label and to decide whether to add the positive-price validator. submit passes the parsed value
 * to the target fragment and closes the dialog. Create it through newInstance, because
 * onViewCreated dereferences arguments with !!. Set a target fragment that implements
 * OnPriceReadyCallback, or the submit button does nothing.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.BaseDialogFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.rengwuxian.materialedittext.validation.METValidator
import kotlinx.android.synthetic.main.fragment_gadget_take_away_edit_custom_price_dialog.*

class EditCustomPriceDialog : BaseDialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_gadget_take_away_edit_custom_price_dialog, container, false)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setStyle(DialogFragment.STYLE_NORMAL, R.style.CustomDialog)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        dialog.setTitle(R.string.edit_price)

        // getFloat falls back to 0f if the key is absent, so a dialog built without the price
        // argument opens showing "0.0".
        val price = arguments!!.getFloat(ARG_INITIAL_PRICE)
        val currency = arguments!!.getString(ARG_CURRENCY)
        // Float.toString always prints a decimal part: 12f is shown as "12.0" and 12.5f as "12.5".
        etPrice.setText(price.toString())
        tvCurrency.text = currency

        btnSubmit.setOnClickListener { submit() }
        if (!arguments!!.getBoolean(ARG_ALLOW_ZERO_PRICE)) {
            // Rejects prices that parse to zero or less; unparsable input is left to other checks
            etPrice.addValidator(object : METValidator(getString(R.string.zero_price_is_not_allowed)) {
                override fun isValid(text: CharSequence, isEmpty: Boolean): Boolean {
                    // It parses the field's current text rather than the text parameter. For
                    // example, "0" gives 0f and "-3" gives -3f, and both fail.
                    val price = etPrice.text.toString().toFloatOrNull()
                    return price == null || price > 0
                }
            })
        }

        etPrice.requestFocus()
        KeyboardUtil.show(etPrice)
    }

    fun submit() {
        val target = targetFragment
        // If there is no target or it lacks the callback, the click is ignored and the dialog
        // stays open.
        if (target != null && target is OnPriceReadyCallback) {
            if (etPrice.validate()) {
                // This can pass null when the text does not parse and no registered validator
                // rejected it.
                target.onPriceReady(etPrice.text.toString().toFloatOrNull())
                dismiss()
            }
        }
    }

    companion object {
        val TAG = EditCustomPriceDialog::class.java.name
        val REQUEST_CODE = 1
        val ARG_INITIAL_PRICE = "arg_initial_price"
        val ARG_CURRENCY = "arg_currency"
        val ARG_ALLOW_ZERO_PRICE = "arg_allow_zero_price"

        fun newInstance(initialPrice: Float, currency: String, allowZeroPrice: Boolean): EditCustomPriceDialog {
            val result = EditCustomPriceDialog()
            val args = Bundle()
            args.putFloat(ARG_INITIAL_PRICE, initialPrice)
            args.putString(ARG_CURRENCY, currency)
            args.putBoolean(ARG_ALLOW_ZERO_PRICE, allowZeroPrice)
            result.arguments = args
            return result
        }
    }

}
