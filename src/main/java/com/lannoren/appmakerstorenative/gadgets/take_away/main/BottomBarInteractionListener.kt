package com.lannoren.appmakerstorenative.gadgets.take_away.main

/**
 * The shop's host: opens the screen of a bottom-bar button (products, history or cart).
 */
interface BottomBarInteractionListener {
    /**
     * id is a bottom-bar button's view id, such as R.id.btnCart or R.id.btnHistory.
     */
    fun openFragmentById(id: Int)
}
