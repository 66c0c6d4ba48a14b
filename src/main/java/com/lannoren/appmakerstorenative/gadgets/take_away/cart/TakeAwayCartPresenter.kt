package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import com.lannoren.appmakerstorenative.base.BaseGadgetMvpPresenter
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayRemoveItemFromCartRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.CartAdapter.CartItem

/**
 * The cart: its lines, total and tax; a line removed; before going on, the lines no longer
 * available removed or kept (the order then leaves them out).
 */
class TakeAwayCartPresenter : BaseGadgetMvpPresenter<TakeAwayCartView>(), TakeAwayCartMvpPresenter, CartAdapter.CartCallback {

    private var mOrder: TakeAwayOrder? = null
    private var mItems: List<CartItem> = emptyList()

    override fun viewIsReady() {
        view?.startProgress()
        loadCart { view?.initAdapter(it, this) }
    }

    /** Fetches the cart (after the requests already queued), then shows its lines with show. */
    private fun loadCart(show: (List<CartItem>) -> Unit) {
        // Same queue as the removals, so this fetch sees them applied.
        view?.singleThreadSpiceManager?.execute(TakeAwayShowCartRequest(view?.activity, gadgetId), listener<TakeAwayOrder> { order ->
            mOrder = order
            mItems = order?.items?.map { CartItem(it) } ?: emptyList()
            show(mItems)
            showTotals(order)
        })
    }

    private fun showTotals(order: TakeAwayOrder?) {
        val total = order?.totalPrice ?: 0.0
        val taxPercent = order?.taxPercent ?: 0f
        // No tax line without an order or with a tax of 0.
        if (order != null && taxPercent > 0) {
            // An included tax is the part of the total that it makes up.
            val tax = if (order.taxIsIncluded) total * taxPercent / (100 + taxPercent) else total * taxPercent / 100
            view?.setTaxes(order.taxTitle, taxPercent, tax)
            view?.setTotalAmount(if (order.taxIsIncluded) total else total + tax)
        } else {
            view?.setTotalAmount(total)
        }
        // Counts units, not lines: lines of 2 and 3 give 5.
        view?.setBottomBarBadgeCount(mItems.sumBy { it.orderItem.quantity })
        view?.stopProgress(mItems.isEmpty())
    }

    override fun onRemoveItem(cartItem: CartItem, index: Int) {
        view?.startProgress()
        // Removal is queued before the fetch. index is the row's position before the removal.
        removeFromCart(cartItem)
        loadCart { view?.updateAdapterDataAfterRemoval(it, index) }
    }

    private fun removeFromCart(cartItem: CartItem) {
        view?.singleThreadSpiceManager?.execute(TakeAwayRemoveItemFromCartRequest(view?.activity, gadgetId, cartItem.orderItem),
                listener<ErrorResponse> { })
    }

    override fun onContinuePressed() {
        if (mItems.any { !it.orderItem.available }) {
            view?.showUnavailableProductsRemovalDialog()
        } else {
            openProcessOrder()
        }
    }

    override fun onDeleteAndContinuePressed() {
        view?.startProgress()
        // One request for each unavailable line, all queued ahead of the fetch. The next screen
        // opens only once the fetch answers.
        mItems.filter { !it.orderItem.available }.forEach { removeFromCart(it) }
        loadCart {
            view?.updateAdapterData(it)
            openProcessOrder()
        }
    }

    override fun onContinueWithoutDeletePressed() {
        openProcessOrder()
    }

    private fun openProcessOrder() {
        val order = mOrder
        // Nothing opens without an order or without a single available line.
        if (order != null && mItems.any { it.orderItem.available }) {
            view?.openProcessOrderFragment(order)
        }
    }

    override fun onPause() {
        // Every change is sent at once: nothing is left to save.
    }
}
