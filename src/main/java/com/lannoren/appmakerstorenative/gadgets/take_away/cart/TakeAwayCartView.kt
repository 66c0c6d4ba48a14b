/*
 * Declares what the cart presenter may ask of its screen: build and refresh the product list, show
 * the total, tax and badge values, ask about unavailable products, and move on to order
 * processing.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.CartAdapter.CartCallback
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.CartAdapter.CartItem

interface TakeAwayCartView : GadgetMvpView {

    val singleThreadSpiceManager: AppSpiceManager

    fun showUnavailableProductsRemovalDialog()

    fun initAdapter(cartItems: List<CartItem>, callback: CartCallback)

    fun setTotalAmount(totalWithTax: Double)

    fun setTaxes(taxTitle: String?, taxPercent: Float, taxAmount: Double)

    fun setBottomBarBadgeCount(totalItemsCount: Int)

    fun updateAdapterData(cartItems: List<CartItem>)

    /**
     * Index is the position of the removed row, given together with the updated list.
     */
    fun updateAdapterDataAfterRemoval(cartItems: List<CartItem>, index: Int)

    fun openProcessOrderFragment(order: TakeAwayOrder)
}
