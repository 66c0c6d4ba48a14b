package com.lannoren.appmakerstorenative.gadgets.take_away.cart

import com.lannoren.appmakerstorenative.base.MvpPresenter

/**
 * The cart screen's presenter: the view reports each user action here.
 */
interface TakeAwayCartMvpPresenter : MvpPresenter<TakeAwayCartView> {
    /**
     * Asks about unavailable lines first, when there are any.
     */
    fun onContinuePressed()
    fun onDeleteAndContinuePressed()
    fun onContinueWithoutDeletePressed()
    fun onPause()
}
