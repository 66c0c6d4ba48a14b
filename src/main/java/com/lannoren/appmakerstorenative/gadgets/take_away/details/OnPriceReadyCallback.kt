package com.lannoren.appmakerstorenative.gadgets.take_away.details

/**
 * Receives the price set in EditCustomPriceDialog; null when the text is no number.
 */
interface OnPriceReadyCallback {
    fun onPriceReady(price: Float?)
}
