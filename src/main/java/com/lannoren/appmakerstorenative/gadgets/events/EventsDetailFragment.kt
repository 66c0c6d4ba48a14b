/*
 * Shows one event's details and its guest statuses in a list, and keeps the options menu in step
 * with the user's attendance. On view creation it reads the gadget settings, clears the event's
 * new flag in a background Realm transaction, builds the adapter, and then starts an async Realm
 * query for the event. That query's change listener drives setViews. Each time a row arrives, a
 * detached copy goes to the adapter and a network status request fills the guest list; with no
 * row, the update service is started and a progress indicator is shown. The attend, created and
 * refuse callbacks re-run that status request, and the listener is removed in onDestroyView.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.content.Intent
import android.os.Bundle
import android.provider.CalendarContract
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup

import com.lannoren.appmakerstorenative.GadgetUpdateService
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.EventsAllAttendsResponse
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.entity.EventsRefuseAttendResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.EventsAllAttendsRequest
import com.lannoren.appmakerstorenative.data.network.request.EventsCheckStatusRequest
import com.lannoren.appmakerstorenative.data.network.request.EventsRefusedAttendRequest
import com.lannoren.appmakerstorenative.data.realm.EventStatus
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.ActionBarUtils

import io.realm.Realm
import io.realm.RealmChangeListener
import io.realm.RealmResults

class EventsDetailFragment : BaseRealmGadgetFragment(), EventsAttendDialogFragment.AttendeeActionsListener,
        EventsStatusAdapter.EventsRefusedListener {

    private lateinit var recyclerView: RecyclerView
    private var mAdapter: EventsStatusAdapter? = null
    private var mEventsResults: RealmResults<RealmEventsItem>? = null
    private var mEventsItem: RealmEventsItem? = null
    private var mMenuItemAddToCalendar: MenuItem? = null

    /**
     * Picks between the all-attendees request and the single-status request in
     * loadCheckStatusRequest, and is passed to the adapter at construction.
     */
    private var mShowAllUsers: Boolean = false
    /**
     * When true, the menu shows the add-to-calendar item straight away and never makes the attend
     * item visible.
     */
    private var mHideAttendButton: Boolean = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View {
        val v = inflater.inflate(R.layout.fragment_gadget_events_detail, container, false)
        recyclerView = v.findViewById(R.id.list)
        setHasOptionsMenu(true)

        // Settings must be read before initAdapter, because the adapter takes both flags only when
        // it is constructed, and before the query, because setViews uses mShowAllUsers.
        initSettings()
        removeNewStatus()
        initAdapter()

        // findAllAsync starts out empty. The listener fires once the results load and again on
        // every later change to matching rows, and each call re-runs setViews and so sends a new
        // network request.
        mEventsResults = realm.where(RealmEventsItem::class.java)
                .equalTo("gadgetId", gadgetId)
                .equalTo("id", parentId)
                .findAllAsync()
        mEventsResults!!.addChangeListener(RealmChangeListener<RealmResults<RealmEventsItem>> { setViews() })
        return v
    }

    private fun initAdapter() {
        mAdapter = EventsStatusAdapter(activity!!, mShowAllUsers, mHideAttendButton)
        mAdapter!!.refusedListener = this
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
    }

    private fun initSettings() {
        gadgetSettings?.run {
            mHideAttendButton = isHideAttendButton
            mShowAllUsers = isShowAllUsers
        }
    }

    private fun setViews() {
        if (mEventsResults!!.size != 0) {
            // copyFromRealm gives an unmanaged copy that later Realm changes do not update, so
            // each listener call replaces it with a fresh one.
            mEventsItem = realm.copyFromRealm(mEventsResults!!.first()!!)
            stopProgress(false)
            mAdapter?.eventsItem = mEventsItem
            mAdapter?.peopleCount = mEventsItem!!.attendsCount
            ActionBarUtils.setTitle(activity, mEventsItem!!.name)
            loadCheckStatusRequest()
        } else {
            // The event is not stored locally yet, so a sync is started and progress stays on
            // screen until a later change delivers the row.
            GadgetUpdateService.start(activity!!)
            startProgress()
        }
    }

    /**
     * The calendar item starts visible only when the attend button is hidden; otherwise it appears
     * later through setData or onAttendeeCreated. The edit item is shown to team members only.
     */
    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        if (menu != null && inflater != null) {
            inflater.inflate(R.menu.events_menu, menu)
            mMenuItemAddToCalendar = menu.findItem(R.id.events_add_to_calendar)
            if (mHideAttendButton) {
                mMenuItemAddToCalendar?.isVisible = true
            } else {
                menu.findItem(R.id.events_attend)?.setVisible(true)
            }

            if (RealmUser.isUserTeamMember()) {
                menu.findItem(R.id.menu_item_edit_event)?.setVisible(true)
            }
        }
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item!!.itemId) {
            android.R.id.home -> activity?.onBackPressed()
            R.id.events_attend -> showAttendDialog()
            R.id.events_add_to_calendar -> addToCalendar()
            R.id.menu_item_edit_event -> editEventItem()
        }
        // Returns true for every id, including ones not matched above.
        return true
    }

    private fun showAttendDialog() {
        EventsAttendDialogFragment.newInstance(gadgetId, parentId, this)
                .show(fragmentManager, EventsAttendDialogFragment.TAG)
    }

    private fun editEventItem() {
        openChildFragment(CreateEventFragment.newInstance(gadgetId, parentId), true)
    }

    /**
     * Does nothing until setViews has loaded the event. Only a begin time is supplied, with no end
     * time.
     */
    private fun addToCalendar() {
        mEventsItem?.let {
            val intent = Intent(Intent.ACTION_INSERT)
                    .setData(CalendarContract.Events.CONTENT_URI)
                    .putExtra(CalendarContract.EXTRA_EVENT_BEGIN_TIME, it.startAtMillis)
                    .putExtra(CalendarContract.Events.TITLE, it.name)
                    .putExtra(CalendarContract.Events.DESCRIPTION, it.description)
                    .putExtra(CalendarContract.Events.EVENT_LOCATION, it.address)
                    .putExtra(CalendarContract.Events.AVAILABILITY, CalendarContract.Events.AVAILABILITY_BUSY)

            IntentUtils.startIntent(activity, intent)
        }
    }

    /**
     * In one transaction, clears isNew on this event's status and then recounts the new statuses
     * for the gadget. For example, with three new statuses including this one, the count query
     * sees the write and stores 2 in the gadget's eventsCount.
     */
    private fun removeNewStatus() {
        realm.executeTransactionAsync(Realm.Transaction {
            it.where(EventStatus::class.java)
                    .equalTo("id", parentId)
                    .findFirst()?.isNew = false

            val countNews = it.where(EventStatus::class.java)
                    .equalTo("gadgetId", gadgetId)
                    .equalTo("isNew", true)
                    .count()

            it.where(RealmGadget::class.java)
                    .equalTo("id", gadgetId)
                    .findFirst()?.eventsCount = countNews
        })
    }

    /**
     * The all-users mode also replaces peopleCount with the server's participants figure,
     * overriding the attendsCount set in setViews.
     */
    private fun loadCheckStatusRequest() {
        if (mShowAllUsers) {
            val request = EventsAllAttendsRequest(activity, gadgetId, parentId)
            spiceManager.execute(request, object : BaseErrorRequestListener<EventsAllAttendsResponse>(activity) {
                override fun onRequestSuccess(response: EventsAllAttendsResponse?) {
                    response?.let {
                        setData(it.eventsCheckGuestStatusResponseList)
                        mAdapter?.peopleCount = it.participants
                    }
                }
            })

        } else {
            val request = EventsCheckStatusRequest(activity, gadgetId, parentId)
            spiceManager.execute(request, object : BaseErrorRequestListener<EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList>(activity) {

                override fun onRequestSuccess(response: EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList?) {
                    response?.let { setData(it) }
                }
            })
        }
    }

    /**
     * Any invited entry shows the calendar item, but this method never hides it. If the menu has
     * not been created yet, the menu item is null and only the adapter data is set.
     */
    private fun setData(response: EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList) {
        if (response.find { it.isInvited } != null) {
            mMenuItemAddToCalendar?.isVisible = true
        }
        mAdapter?.data = response
    }

    /**
     * With auto-approve, the count rises locally, for example from 5 to 6, before the reload; in
     * all-users mode the reload then overwrites it with participants.
     */
    override fun onAttendeeCreated() {
        if (mEventsItem != null && mEventsItem!!.isAutoApprove) {
            mMenuItemAddToCalendar?.isVisible = true
            mAdapter?.apply {
                peopleCount += 1
            }
        }

        loadCheckStatusRequest()
    }


    /**
     * Refuses using the guest entry's own id. On success, the list is reloaded and the calendar
     * item is hidden.
     */
    override fun refusedAttend(response: EventsCheckGuestStatusResponse) {
        val request = EventsRefusedAttendRequest(activity, gadgetId, response.id)
        spiceManager.execute(request, object : BaseErrorRequestListener<EventsRefuseAttendResponse>(activity) {
            override fun onRequestSuccess(response: EventsRefuseAttendResponse?) {
                loadCheckStatusRequest()
                mMenuItemAddToCalendar?.isVisible = false
            }
        })
    }

    /**
     * Removing the listener stops setViews from running against a destroyed view.
     */
    override fun onDestroyView() {
        mEventsResults?.removeAllChangeListeners()
        super.onDestroyView()
    }
}
