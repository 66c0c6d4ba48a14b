/*
 * Maps each gadget key to the class of the fragment that opens first for that gadget, and turns a
 * key into that class's fully qualified name. News, blog and podcasts all open the same RSS
 * favourites screen, and the program gadget is keyed by the literal string "program" instead of a
 * GadgetKey constant.
 */
package com.lannoren.appmakerstorenative.gadgets

import com.lannoren.appmakerstorenative.fragments.rss.RssFavoritesFragment
import com.lannoren.appmakerstorenative.gadgets.about_us.AboutUsMapFragment
import com.lannoren.appmakerstorenative.gadgets.email.EmailMainFragment
import com.lannoren.appmakerstorenative.gadgets.employees.EmployeesMainFragment
import com.lannoren.appmakerstorenative.gadgets.events.EventsMainFragment
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrContentFragment
import com.lannoren.appmakerstorenative.gadgets.forecast.ForecastMainFragment
import com.lannoren.appmakerstorenative.gadgets.gotoweb.GotowebMainFragment
import com.lannoren.appmakerstorenative.gadgets.information.InformationMainFragment
import com.lannoren.appmakerstorenative.gadgets.poi.PoiMainFragment
import com.lannoren.appmakerstorenative.gadgets.program.ProgramMainFragment
import com.lannoren.appmakerstorenative.gadgets.promo.PromoMainFragment
import com.lannoren.appmakerstorenative.gadgets.qrcode.QrcodeMainFragment
import com.lannoren.appmakerstorenative.gadgets.radio.RadioMainFragment
import com.lannoren.appmakerstorenative.gadgets.stamp.StampHistoryFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayMainFragment
import com.lannoren.appmakerstorenative.gadgets.you_tube.YouTubeMainFragment

/**
 * The first screen of each kind of gadget, by gadget key.
 */
object GadgetLoader {

    /**
     * Lookups compare keys with equals, and a key missing from this map makes getFragmentNameByKey
     * return the empty string. Class.getName on each value gives a name such as
     * com.lannoren.appmakerstorenative.gadgets.events.EventsMainFragment, and that name is what
     * the lookup returns. If mapOf is given the same key twice, the later pair wins. So adding an
     * entry for a key that is already here replaces that key's screen without any warning.
     */
    private val FIRST_SCREENS = mapOf(
            GadgetKey.EVENTS to EventsMainFragment::class.java,
            GadgetKey.GO_TO_WEB to GotowebMainFragment::class.java,
            GadgetKey.POI to PoiMainFragment::class.java,
            GadgetKey.YOU_TUBE to YouTubeMainFragment::class.java,
            GadgetKey.EMPLOYEES to EmployeesMainFragment::class.java,
            GadgetKey.QRCODE to QrcodeMainFragment::class.java,
            GadgetKey.EMAIL to EmailMainFragment::class.java,
            GadgetKey.PROMO to PromoMainFragment::class.java,
            "program" to ProgramMainFragment::class.java,
            GadgetKey.FLICKR to FlickrContentFragment::class.java,
            GadgetKey.RADIO to RadioMainFragment::class.java,
            GadgetKey.INFORMATION to InformationMainFragment::class.java,
            GadgetKey.NEWS to RssFavoritesFragment::class.java,
            GadgetKey.BLOG to RssFavoritesFragment::class.java,
            GadgetKey.PODCASTS to RssFavoritesFragment::class.java,
            GadgetKey.TAKE_AWAY to TakeAwayMainFragment::class.java,
            GadgetKey.ABOUT_US to AboutUsMapFragment::class.java,
            GadgetKey.STAMP to StampHistoryFragment::class.java,
            GadgetKey.FORECAST to ForecastMainFragment::class.java,
    )

    /** An empty name for a key without screens; opening it reports the gadget as not implemented. */
    fun getFragmentNameByKey(key: String): String = FIRST_SCREENS[key]?.name ?: ""
}
