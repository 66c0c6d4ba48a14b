/*
 * Declares how the product screen's view talks to its presenter. restoreState hands over the
 * product and the return-to-root flag, and the presenter shows nothing until a product is set. The
 * other methods report the user's actions from the view.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.details

import com.lannoren.appmakerstorenative.base.MvpPresenter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem

/**
 * The product screen's presenter: the view reports each user action here.
 */
interface TakeAwayDetailsMvpPresenter : MvpPresenter<TakeAwayDetailsView> {
    fun restoreState(item: RealmTakeAwayItem?, returnToRoot: Boolean)
    fun getCurrentItem(): RealmTakeAwayItem?
    fun onButtonAddToCartPressed()
    fun onRemoveButtonPressed()
    fun onButtonAddToCartMainPressed()
    fun onButtonEditPricePressed()
    /**
     * The price is only stored here. It travels with the next add to cart.
     */
    fun onCustomPriceSet(price: Float)
    fun onSharePressed()
    fun onSwipeNext(forward: Boolean)
    fun onCategoryPickerPressed()
    fun onCategoryChooserPicked(item: RealmTakeAwayItem?)
}
