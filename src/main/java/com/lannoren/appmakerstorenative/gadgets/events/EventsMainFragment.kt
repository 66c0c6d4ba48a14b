/*
 * Shows event items from Realm sorted by start time, with a menu to flip the sort direction and,
 * for team members, to add an event. The base list fragment runs findAllAsync, which reads
 * currentSort. sortItems toggles that field and then calls updateAdapterQuery so the list reloads
 * in the new order. The adapter gets the ids of statuses flagged as new.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.support.v4.app.Fragment
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.realm.EventStatus
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetListFragment
import com.lannoren.appmakerstorenative.gadgets.GadgetParentFragment
import io.realm.RealmResults
import io.realm.Sort

class EventsMainFragment : BaseRealmGadgetListFragment<RealmEventsItem>(), GadgetParentFragment {
    /**
     * The new-status ids are read once, when the adapter is built, and activity!! throws if the
     * fragment is not attached.
     */
    override fun getNewAdapter(): BaseRealmAdapter<RealmEventsItem> = EventsMainAdapter(activity!!, getNewStatuses())

    override fun getChildFragment(item: RealmEventsItem): Fragment? = EventsDetailFragment()

    override fun getRealmClass() = RealmEventsItem::class.java

    override fun getChildFragmentClass(isItem: Boolean): Class<out Fragment> = EventsDetailFragment::class.java

    /**
     * Starts descending, so the first load shows the latest startAt first.
     */
    private var currentSort = Sort.DESCENDING

    override fun findAllAsync(): RealmResults<RealmEventsItem> {
        // Only the sort direction changes between reloads; the base query itself stays the same.
        return super.getRealmQuery().sort("startAt", currentSort).findAllAsync()
    }

    override fun getSearchableField(): String? = "name"

    private fun getNewStatuses(): List<Long> {
        // Returns an empty list when no EventStatus has isNew set.
        return realm.where(EventStatus::class.java).equalTo("isNew", true).findAll().map { it.id }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.events_main_menu, menu)
        val user = RealmUser.getUser()
        // Only a team member gets the add item made visible; for anyone else its visibility is
        // left as the menu resource sets it.
        if (user != null && user.isTeamMember) {
            if (menu?.findItem(R.id.menu_item_add_event) != null)
                menu.findItem(R.id.menu_item_add_event).isVisible = true
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        return when (item?.itemId) {
            R.id.menu_item_sort_events -> {
                sortItems(item)
                true
            }
            R.id.menu_item_add_event -> {
                createEventItem()
                true
            }
            else -> super.onOptionsItemSelected(item)
        }
    }

    private fun sortItems(item: MenuItem?) {
        // Each tap flips the order: ASCENDING becomes DESCENDING, and any other value becomes
        // ASCENDING. The icon changes to match.
        if (currentSort == Sort.ASCENDING) {
            currentSort = Sort.DESCENDING
            item?.setIcon(R.drawable.ic_descending_sort)
        } else {
            currentSort = Sort.ASCENDING
            item?.setIcon(R.drawable.ic_ascending_sort)
        }

        // Runs after currentSort changes, so the reloaded query reads the new direction.
        updateAdapterQuery()
    }

    private fun createEventItem() {
        openChildFragment(CreateEventFragment.newInstance(gadgetId, 0L), true)
    }
}
