package com.lannoren.appmakerstorenative.gadgets.information

import android.content.Context
import android.content.Intent
import android.os.Bundle
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.utils.IntentUtils

/**
 * Hosts the information items' map and its marker popups, and does what a popup asks: a route to
 * the item, or the item's removal.
 */
class InformationMapActivity : GadgetActivity(), MapPopupFragment.MapPopupCallback {

    /**
     * The link gives only the destination; the maps app chooses the starting place.
     */
    override fun route(latitude: Double, longitude: Double) {
        IntentUtils.openLink(this, "https://www.google.com/maps/dir/?api=1&destination=$latitude,$longitude")
    }

    override fun onItemRemove(itemId: Long) {
        // Finds the map fragment by type; with none attached, the removal is skipped.
        supportFragmentManager.fragments.filterIsInstance<InformationMapFragment>().firstOrNull()?.removeItem(itemId)
    }

    companion object {
        fun getStartIntent(context: Context, args: Bundle): Intent = ThemedActivity.getStartIntent(context,
                InformationMapActivity::class.java, InformationMapFragment::class.java.name, args)
    }
}
