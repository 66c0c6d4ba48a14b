/*
 * Shows a searchable list of Realm point-of-interest items, and opens the detail screen for a
 * tapped item in an activity without an action bar. The base list fragment drives the list; these
 * overrides supply the adapter, the Realm class, the searched field and the child fragment type.
 * An options menu entry opens a map screen, passing on this fragment's own arguments.
 */
package com.lannoren.appmakerstorenative.gadgets.poi

import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem

import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.GadgetActivityNoActionBar
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle

class PoiMainFragment : BaseRealmGadgetListFragment<RealmPoiItem>(), GadgetParentFragment {

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        // Without this call, onCreateOptionsMenu is never invoked and the map entry never appears.
        setHasOptionsMenu(true)
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // The non-null assertion throws if the framework passes a null inflater.
        inflater!!.inflate(R.menu.poi_menu, menu)
    }

    override fun getNewAdapter(): BaseRealmAdapter<RealmPoiItem> {
        return PoiMainFragmentAdapter(activity)
    }

    override fun getChildFragment(item: RealmPoiItem): Fragment? {
        return PoiDetailFragment.newInstance()
    }

    /**
     * The detail screen receives only ids: the current gadget id and the tapped item's id as its
     * parent id, not the item object itself.
     */
    override fun onItemClick(position: Int, item: RealmPoiItem) {
        val param = GadgetParamBundle()
        param.setGadgetId(gadgetId)
        param.setParentId(item.id)
        GadgetActivityNoActionBar.start(activity!!, PoiDetailFragment::class.java.canonicalName, param.bundle)
    }

    override fun getRealmClass(): Class<RealmPoiItem> {
        return RealmPoiItem::class.java
    }

    override fun getItemDecoration(): RecyclerView.ItemDecoration? {
        return null
    }

    override fun isReplaceOneItem(): Boolean {
        return false
    }

    /**
     * Realm field name that the base list searches on.
     */
    override fun getSearchableField(): String? {
        return "name"
    }

    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> {
        return PoiDetailFragment::class.java
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            R.id.open_on_map -> {
                // The map screen gets this fragment's arguments unchanged, so it shares the list's
                // gadget parameters.
                val param = GadgetParamBundle(arguments)
                GadgetActivity.start(activity!!, PoiMapFragment::class.java.canonicalName, param.bundle)
                return true
            }
            else -> {
                return super.onOptionsItemSelected(item)
            }
        }
    }

}
