package com.lannoren.appmakerstorenative.gadgets.take_away.details

import com.lannoren.appmakerstorenative.base.GadgetMvpView
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice

/**
 * A product's screen as its presenter drives it.
 */
interface TakeAwayDetailsView : GadgetMvpView {

    /**
     * Called for every product shown, swipes included, before the cart's quantity is known.
     */
    fun onCurrentItemReady(item: RealmTakeAwayItem)

    /** Asks to add the product's least quantity; okUnit adds it. */
    fun showBaseQtyMinAmountAlert(qty: Int, okUnit: () -> Unit)

    /** How many of the product the cart holds, and how many pieces that is (null: one a pack). */
    fun updateBadge(qty: Int, qtyInPack: Int?)

    /**
     * enable comes from the product's isCustomPrice.
     */
    fun initCustomPriceViews(enable: Boolean)

    fun showCustomPriceDialog(item: RealmTakeAwayItem)

    /**
     * The presenter enables it only while the cart holds none of the product.
     */
    fun enableEditCustomPriceButton(enable: Boolean)

    /** The size chosen, or null for a product without sizes. */
    fun getSelectedPricedSize(): TakeAwayPrice?

    fun getSubproductsIds(): ArrayList<Int>

    fun loadChildFragment(item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean)

    fun openRootLevel()

    fun openCart()

    fun shareUrl(url: String)

    fun adjustCategoryPicker()

    fun setActionBarTitle(item: RealmTakeAwayItem?)

    fun showCategoryChooser(item: RealmTakeAwayItem?)
}
