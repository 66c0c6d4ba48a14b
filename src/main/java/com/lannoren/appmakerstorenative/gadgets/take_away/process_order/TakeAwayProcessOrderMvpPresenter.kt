/*
 * Declares the events a take-away order screen forwards to its presenter: the incoming order, user
 * authorization, delivery and discount choices, button presses and changes to option values. How
 * each one is handled is up to the implementing class.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import com.lannoren.appmakerstorenative.base.MvpPresenter
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.realm.Discount

interface TakeAwayProcessOrderMvpPresenter : MvpPresenter<TakeAwayProcessOrderView> {
    fun initOrderFromArgs(order: TakeAwayOrder)
    fun onUserAuthorized()
    /**
     * deliveryType and deliveryLocation may be null, so implementations must allow for a delivery
     * chosen without them.
     */
    fun onDeliverySelected(deliveryPrice: Float, deliveryType: String?, deliveryLocation: DeliveryLocation?)
    /**
     * Null is allowed here, so implementations must handle a selection that carries no discount.
     */
    fun onDiscountSelected(discount: Discount?)
    fun onChooseDiscountPressed()
    fun onChooseDeliveryPressed()
    fun onContinueButtonPressed()
    fun onOptionsValuesChanged()
}
