package com.lannoren.appmakerstorenative.gadgets.take_away.process_order

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager

/**
 * A view with TakeAwayBaseFragment's spice manager for the cart's requests. Kotlin: a Kotlin
 * property (the base's) can implement only a Kotlin property.
 */
interface SingleThreadSpiceView {
    /**
     * The base fragment's own property implements this, so a view needs no code of its own.
     */
    val singleThreadSpiceManager: AppSpiceManager
}
