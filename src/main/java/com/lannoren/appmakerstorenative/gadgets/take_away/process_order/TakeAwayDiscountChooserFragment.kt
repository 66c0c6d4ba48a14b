/*
 * Lists the discounts passed in its arguments. When the user taps one, it returns that Discount to
 * the host activity as a RESULT_OK result and finishes the activity, so the choice ends the whole
 * screen and not just this fragment. Create it with newInstance, because the discount list in the
 * arguments is required.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.view.View
import android.widget.ListView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.DiscountSpinnerAdapter
import com.lannoren.appmakerstorenative.data.realm.Discount
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import android.support.v4.app.ListFragment

class TakeAwayDiscountChooserFragment : ListFragment() {

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)

        ActionBarUtils.setTitle(activity, getString(R.string.additional_discount))

        val adapter = DiscountSpinnerAdapter(activity!!)

        val discounts = arguments?.getParcelableArrayList<Discount>(ARG_DISCOUNTS)
        // Throws if the arguments or the list are missing, which happens when the fragment is not
        // created with newInstance.
        adapter.setData(discounts!!)
        listAdapter = adapter
    }

    override fun onListItemClick(l: ListView?, v: View?, position: Int, id: Long) {
        super.onListItemClick(l, v, position, id)

        // The cast relies on DiscountSpinnerAdapter returning Discount items.
        val discount = listAdapter.getItem(position) as Discount
        val intent = Intent()
        intent.putExtra(ARG_DISCOUNT, discount)
        // The caller reads the chosen Discount from the extra under ARG_DISCOUNT. It travels as a
        // Parcelable, the same type that was put into the arguments.
        activity?.setResult(Activity.RESULT_OK, intent)
        activity?.finish()
    }

    companion object {
        val REQUEST_CODE = 12
        val ARG_DISCOUNTS = "arg_discounts"
        val ARG_DISCOUNT = "arg_discount"

        fun newInstance(discounts: ArrayList<Discount>) : TakeAwayDiscountChooserFragment {
            val args = Bundle()
            args.putParcelableArrayList(ARG_DISCOUNTS, discounts)

            val fragment = TakeAwayDiscountChooserFragment()
            fragment.arguments = args

            return fragment
        }
    }
}
