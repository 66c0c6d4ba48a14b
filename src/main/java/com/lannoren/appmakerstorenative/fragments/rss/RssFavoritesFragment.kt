/*
 * Lists the RSS items stored in Realm as favorites, newest pubDateMillis first, and opens a detail
 * screen when one is tapped. The query runs asynchronously. Its change listener, registered in
 * onViewCreated and removed in onDestroyView, pushes every new result set into the adapter and
 * ends the progress indicator.
 */
package com.lannoren.appmakerstorenative.fragments.rss

import android.os.Bundle
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RssItem
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import io.realm.RealmChangeListener
import io.realm.RealmResults
import io.realm.Sort

import kotlinx.android.synthetic.main.recycler_view_with_progress.*

class RssFavoritesFragment : BaseRealmGadgetFragment() {
    private var adapter: RssAdapter? = null
    private var favoriteResults: RealmResults<RssItem>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?) = inflater.inflate(R.layout.recycler_view_with_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.addItemDecoration(DividerItemDecoration(activity!!, DividerItemDecoration.VERTICAL))
        ActionBarUtils.setTitle(activity, getString(R.string.favorite))

        // findAllAsync returns at once with results that are empty until loaded. The listener
        // fires when loading finishes and again on each later change, such as an item being
        // unfavorited on the detail screen.
        favoriteResults = realm.where(RssItem::class.java).equalTo("favorite", true).sort("pubDateMillis", Sort.DESCENDING).findAllAsync()

        // The adapter is kept across view recreation, so only its data is refreshed.
        if (adapter == null) {
            adapter = RssAdapter(activity!!).apply {
                setOnItemClick { openDetailsFragment(it) }
            }
        }
        favoriteResults?.addChangeListener(RealmChangeListener<RealmResults<RssItem>> { results ->
            stopProgress(results.isEmpty())
            adapter?.rssItems = results
            // Every row here is a favorite, so the favorite ids are simply the ids of all results.
            adapter?.favorites = results.map { it.id }
        })
        recyclerView?.adapter = adapter
    }

    private fun openDetailsFragment(item: RssItem) {
        // copyFromRealm detaches the item so the detail screen can parcel it and change its flag
        // outside a transaction.
        openChildFragment(RssDetailsFragment.newInstance(realm.copyFromRealm(item)), true)
    }

    override fun onDestroyView() {
        // Dropping the listeners stops callbacks from reaching the adapter and views after they
        // are destroyed.
        favoriteResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    companion object {
        fun newInstance(): RssFavoritesFragment = RssFavoritesFragment().apply {
            arguments = Bundle()
        }
    }
}
