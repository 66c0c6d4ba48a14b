package com.lannoren.appmakerstorenative.gadgets.take_away

import com.lannoren.appmakerstorenative.data.network.AppSpiceManager

/**
 * A shop's screen that runs its cart's requests one after another; a Kotlin property, which
 * [TakeAwayBaseFragment] implements, for the Java process-order view.
 */
interface SingleThreadSpiceView {

    val singleThreadSpiceManager: AppSpiceManager
}
