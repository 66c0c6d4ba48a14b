package com.lannoren.appmakerstorenative.gadgets

import com.lannoren.appmakerstorenative.gadgets.events.EventsMainFragment
import com.lannoren.appmakerstorenative.gadgets.gotoweb.GotowebMainFragment
import com.lannoren.appmakerstorenative.gadgets.poi.PoiMainFragment

/**
 * The first screen of each kind of gadget, by gadget key.
 */
object GadgetLoader {

    private val FIRST_SCREENS = mapOf(
            GadgetKey.EVENTS to EventsMainFragment::class.java,
            GadgetKey.GO_TO_WEB to GotowebMainFragment::class.java,
            GadgetKey.POI to PoiMainFragment::class.java
    )

    /** An empty name for a key without screens; opening it reports the gadget as not implemented. */
    fun getFragmentNameByKey(key: String): String = FIRST_SCREENS[key]?.name ?: ""
}
