/*
 * Lists the user's orders for the period chosen in a spinner and reloads on each new choice.
 * onViewCreated reads the app's take-away gadgets from Realm as id and title pairs. It hands them
 * to the adapter and later to each order's details, then wires the spinner, whose initial
 * selection starts the first load. A tap on a row opens the order's details. A tap on the cart
 * button runs a reorder on the single-thread spice manager, and once the cart is filled, openCart
 * switches the host to its cart tab and warns about products left out. The companion also turns
 * order statuses into labels and coloured badges.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.order_history

import android.content.Context
import android.graphics.Color
import android.graphics.drawable.Drawable
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.AdapterView
import android.widget.ArrayAdapter
import android.widget.Spinner
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.OrdersAdapter
import com.lannoren.appmakerstorenative.adapters.SpinnerAdapter
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrdersResponse
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayOrderHistoryRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayReorderRequest
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.gadgets.GadgetKey
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayBaseFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.BottomBarInteractionListener
import com.lannoren.appmakerstorenative.utils.AppThemeUtils
import com.lannoren.appmakerstorenative.utils.Toaster
import com.lannoren.appmakerstorenative.view.ActionBarUtils

/**
 * The signed-in user's orders of a chosen period, newest first, from all the app's shops; a row
 * opens the order's details, its cart button buys it again.
 */
class TakeAwayOrderHistory : TakeAwayBaseFragment(), OrdersAdapter.OnItemClickListener {

    private lateinit var mAdapter: OrdersAdapter
    private lateinit var mGadgetsList: ArrayList<SpinnerAdapter.SpinnerItem>

    /**
     * Nothing is inflated while isPoppingBackStack is set, and Android calls onViewCreated only
     * for a non-null view.
     */
    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            if (isPoppingBackStack) null else inflater.inflate(R.layout.fragment_gadget_take_away_order_history, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(R.string.take_away_history))
        // Every gadget with the take-away key, reduced to its id and title.
        mGadgetsList = ArrayList(realm.where(RealmGadget::class.java).equalTo("key", GadgetKey.TAKE_AWAY).findAll()
                .map { SpinnerAdapter.SpinnerItem(it.id, it.title) })
        mAdapter = OrdersAdapter(activity, mGadgetsList, currency)
        mAdapter.setApplyFFG(applyFFG)
        mAdapter.setOnItemClickListener(this)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter

        val spinner = view.findViewById<Spinner>(R.id.spinnerPeriod)
        // The rows follow PERIODS, so a position picks the server key at the same index: position
        // 1 loads "month".
        spinner.adapter = ArrayAdapter(activity!!, android.R.layout.simple_spinner_dropdown_item, PERIODS.map { getString(it.second) })
        spinner.onItemSelectedListener = object : AdapterView.OnItemSelectedListener {
            override fun onItemSelected(parent: AdapterView<*>?, row: View?, position: Int, id: Long) {
                // Android also reports the spinner's initial selection, so the "week" list loads
                // without a separate call.
                load(PERIODS[position].first)
            }

            override fun onNothingSelected(parent: AdapterView<*>?) {}
        }
    }

    private fun load(period: String) {
        startProgress()
        spiceManager.execute(TakeAwayOrderHistoryRequest(period), object : RequestListener<TakeAwayOrdersResponse>() {
            override fun onRequestFailure(throwable: Throwable) {
                // When loading fails, the adapter keeps the rows of the previous period.
                stopProgress(true)
                showError(R.string.error_no_connection)
            }

            override fun onRequestSuccess(result: TakeAwayOrdersResponse?) {
                // The answer can arrive after the view is gone, and the adapter is then left
                // alone.
                if (view == null) return
                // sorted() uses the natural order of TakeAwayOrder. A missing answer or order list
                // shows as an empty list.
                val orders = result?.orders?.sorted() ?: emptyList()
                mAdapter.setData(orders, 0)
                stopProgress(orders.isEmpty())
            }
        })
    }

    override fun onClick(item: TakeAwayOrder) {
        // The details get the same currency and shop list as these rows.
        openChildFragment(TakeAwayOrderDetails.newInstance(gadgetId, item, currency, 0, mGadgetsList), true)
    }

    override fun onCartClick(item: TakeAwayOrder) {
        startProgress()
        // The deleted-product count comes from the order as listed here, not from the reply.
        mSingleThreadSpiceManager.execute(TakeAwayReorderRequest(gadgetId, item.id), object : RequestListener<TakeAwayOrder>() {
            override fun onRequestFailure(throwable: Throwable) {
                // Any failure of the reorder is reported as products not being available, whatever
                // the cause.
                stopProgress(false)
                showError(R.string.take_away_product_not_available_msg)
            }

            override fun onRequestSuccess(result: TakeAwayOrder?) {
                stopProgress(false)
                // The fragment may have been removed while the request ran, and openCart needs its
                // activity and strings.
                if (isAdded) {
                    openCart(this@TakeAwayOrderHistory, result, getDeletedProductsCount(item))
                }
            }
        })
    }

    companion object {
        const val GADGETS_LIST_ARG = "gadgets_list_arg"
        const val FILTER_GADGET_ARG = "filter_gadget_arg"

        /** The periods the server keeps apart, with their names. */
        private val PERIODS = listOf("week" to R.string.take_away_period_week, "month" to R.string.take_away_period_month,
                "year" to R.string.take_away_period_year, "all" to R.string.take_away_period_all)

        /**
         * Known statuses get translated labels. Any other status is shown as the server sent it,
         * and null shows as empty text.
         */
        fun getStatus(context: Context, status: String?): String = when (status) {
            "new" -> context.getString(R.string.take_away_order_status_new)
            "paid" -> context.getString(R.string.take_away_order_status_paid)
            "invoice_requested" -> context.getString(R.string.take_away_order_status_invoice_requested)
            else -> status ?: ""
        }

        /** A badge: green once paid, orange while waiting for the payment, grey otherwise. */
        fun getBackgroundForStatus(context: Context, status: String?): Drawable = AppThemeUtils.getColoredBadge(context, when (status) {
            "paid" -> Color.rgb(46, 125, 50)
            "new", "invoice_requested" -> Color.rgb(239, 108, 0)
            else -> Color.GRAY
        })

        /** The products of the order that the shop no longer sells. */
        fun getDeletedProductsCount(order: TakeAwayOrder): Int = order.items?.count { it.product?.deletedAt != null } ?: 0

        /** Shows the cart that a reorder filled, telling how many of the order's products were left out. */
        fun openCart(fragment: Fragment, order: TakeAwayOrder?, deletedProductsCount: Int) {
            // Counts products whose deletedAt is set: an order of 5 products with 2 deleted shows
            // a toast naming 2 before the cart opens.
            if (deletedProductsCount > 0) {
                Toaster.showShort(fragment.activity, fragment.getString(R.string.take_away_reorder_deleted_products, deletedProductsCount))
            }
            (fragment.activity as? BottomBarInteractionListener)?.openFragmentById(R.id.btnCart)
        }
    }
}
