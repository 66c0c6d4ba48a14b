/*
 * Shows the take-away cart as a product list with a total, a tax line and a continue button, and
 * acts as the passive view of a presenter that decides what to show. The fragment attaches to the
 * presenter in onViewCreated and detaches in onDestroyView. In between, the presenter pushes data
 * through the view methods, and the fragment sends clicks, dialog choices and onPause back to it.
 * While the base class reports that the back stack is popping, view creation and setup are
 * skipped.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import android.content.DialogInterface
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.app.AppCompatActivity
import android.support.v7.widget.DefaultItemAnimator
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.LinearLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.CartAdapter.CartCallback
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.CartAdapter.CartItem
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import com.lannoren.appmakerstorenative.view.ThemedButton

import java.util.Locale

class TakeAwayCartFragment : TakeAwayBaseFragment(), View.OnClickListener, TakeAwayCartView {

    private var mCartAdapter: CartAdapter? = null

    private val mPresenter: TakeAwayCartMvpPresenter = TakeAwayCartPresenter()

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Returning null gives the fragment no view while popping; the later setup steps check the
        // same flag.
        return if (isPoppingBackStack) {
            null
        } else inflater.inflate(R.layout.fragment_gadget_take_away_cart, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        setHasOptionsMenu(true)
        if (!isPoppingBackStack) {
            // Attaching first and calling viewIsReady last means the list, button and empty text
            // are set up before the presenter is told to start.
            mPresenter.attachView(this)
            initRecyclerView()
            this.view!!.findViewById<ThemedButton>(R.id.btnContinue).setOnClickListener(this)
            this.view!!.findViewById<TextView>(android.R.id.empty).text = if (applyFFG)
                getString(R.string.take_away_cart_empty_ffg)
            else
                getString(R.string.take_away_cart_empty)
            mPresenter.viewIsReady()
        }
    }

    private fun initRecyclerView() {
        view!!.findViewById<RecyclerView>(R.id.rvProducts).layoutManager = LinearLayoutManager(activity)
        view!!.findViewById<RecyclerView>(R.id.rvProducts).itemAnimator = DefaultItemAnimator()
        // Nested scrolling is turned off, so the list does not take part in a parent's nested
        // scrolling.
        view!!.findViewById<RecyclerView>(R.id.rvProducts).isNestedScrollingEnabled = false
    }

    override fun onActivityCreated(savedInstanceState: Bundle?) {
        super.onActivityCreated(savedInstanceState)
        if (!isPoppingBackStack) {
            initActionBar()
        }
    }

    private fun initActionBar() {
        val supportActionBar = (activity as? AppCompatActivity)?.supportActionBar
        // Any custom action bar view is hidden so the plain title set below is shown.
        supportActionBar?.setDisplayShowCustomEnabled(false)
        ActionBarUtils.setTitle(activity, getString(if (applyFFG)
            R.string.take_away_cart_ffg
        else
            R.string.take_away_cart))
    }

    override fun startProgress() {
        super.startProgress()
        // The bottom bar holding the total and continue button stays hidden until stopProgress
        // reports non-empty data.
        view!!.findViewById<LinearLayout>(R.id.llBottomContainer).visibility = View.GONE
    }

    override fun stopProgress(isEmptyData: Boolean) {
        // The isAdded check skips the update when the fragment is no longer attached, where view!!
        // could be null.
        if (isAdded) {
            super.stopProgress(isEmptyData)
            view!!.findViewById<LinearLayout>(R.id.llBottomContainer).visibility = if (isEmptyData)
                View.GONE
            else
                View.VISIBLE
        }
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnContinue -> mPresenter.onContinuePressed()
        }
    }

    /**
     * Delete and continue without deleting both go to the presenter. The neutral button has an
     * empty listener, so it only closes the dialog and leaves the user on the cart to remove items
     * by hand.
     */
    override fun showUnavailableProductsRemovalDialog() {
        AlertDialog.Builder(activity!!)
                .setTitle(android.R.string.dialog_alert_title)
                .setMessage(R.string.alert_need_to_delete_unavailable_products)
                .setPositiveButton(R.string.button_delete_and_continue, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        mPresenter.onDeleteAndContinuePressed()
                    }
                })
                .setNegativeButton(R.string.button_continue_without_deleting, object : DialogInterface.OnClickListener {
                    override fun onClick(dialog: DialogInterface, which: Int) {
                        mPresenter.onContinueWithoutDeletePressed()
                    }
                })
                .setNeutralButton(R.string.button_delete_manually, DialogInterface.OnClickListener { _, _ -> })
                .show()
    }

    override fun initAdapter(cartItems: List<CartItem>, callback: CartCallback) {
        // Each call builds a new adapter and replaces any earlier one on the list.
        mCartAdapter = CartAdapter(activity!!, realm)
        view!!.findViewById<RecyclerView>(R.id.rvProducts).adapter = mCartAdapter
        mCartAdapter?.setData(cartItems)
        mCartAdapter?.setCartCallback(callback)
    }

    override fun onPause() {
        super.onPause()
        mPresenter.onPause()
    }

    override fun setTotalAmount(totalWithTax: Double) {
        // Locale.US fixes the decimal point whatever the device locale: 12.5 with currency "EUR"
        // gives "12.50 EUR", which then fills the total string.
        val total = String.format(Locale.US, "%.2f %s", totalWithTax, currency)
        val totalText = getString(if (applyFFG) R.string.take_away_total_ffg else R.string.take_away_total, total)
        view!!.findViewById<TextView>(R.id.tvTotal).text = totalText
    }

    override fun setTaxes(taxTitle: String?, taxPercent: Float, taxAmount: Double) {
        var taxTitle = taxTitle
        // A null or blank title falls back to the default label. With percent 7.0f and amount 1.4,
        // the text reads "<label> 7.0%: 1.40 EUR".
        if (taxTitle.isNullOrBlank()) {
            taxTitle = getString(R.string.take_away_including_tax_label)
        }
        val taxText = String.format(Locale.US, "%.2f %s", taxAmount, currency)
        val text = "$taxTitle $taxPercent%: $taxText"
        view!!.findViewById<TextView>(R.id.tvTax).visibility = View.VISIBLE
        view!!.findViewById<TextView>(R.id.tvTax).text = text
    }

    override fun setBottomBarBadgeCount(totalItemsCount: Int) {
        // The badge lives in the activity's layout, not this fragment's, and is skipped if that
        // view is absent. A count of zero or less hides it.
        val tvCount = activity?.findViewById<TextView>(R.id.tvCount)
        if (tvCount != null) {
            if (totalItemsCount > 0) {
                tvCount.text = totalItemsCount.toString()
                tvCount.visibility = View.VISIBLE
            } else {
                tvCount.visibility = View.GONE
            }
        }
    }

    override fun updateAdapterData(cartItems: List<CartItem>) {
        mCartAdapter?.setData(cartItems)
    }

    override fun updateAdapterDataAfterRemoval(cartItems: List<CartItem>, index: Int) {
        // The index of the removed row is passed along with the new list.
        mCartAdapter?.setDataAfterRemoval(cartItems, index)
    }

    override fun openProcessOrderFragment(order: TakeAwayOrder) {
        // This fragment's arguments are reused and must not be null. Adding the transaction to the
        // back stack lets Back return to the cart.
        val fragment = TakeAwayProcessOrderFragment.newInstance(arguments!!, order)
        activity!!.supportFragmentManager.beginTransaction()
                .replace(R.id.container, fragment, TakeAwayProcessOrderFragment.TAG_FRAGMENT_PROCESS_ORDER)
                .addToBackStack(null)
                .commit()
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        // The home/up button acts like the system Back button.
        if (item != null && item.itemId == android.R.id.home) {
            activity?.onBackPressed()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    override fun onDestroyView() {
        // The presenter is detached before the view is torn down.
        mPresenter.detachView()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): TakeAwayCartFragment {
            return TakeAwayCartFragment()
        }
    }
}
