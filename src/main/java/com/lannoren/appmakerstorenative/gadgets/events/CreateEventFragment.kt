/*
 * A form that creates or edits an event and posts it to the server. onViewCreated fills the fields
 * from the stored event when parentId is non-zero. pickStartAt opens a date dialog and then a time
 * dialog, and both write into the shared mStartAt calendar. save checks the name and start time,
 * builds a JSON body under guestlist_data and sends it through the base fragment's spice manager.
 * The event the server returns is copied into Realm under this gadget before the screen closes.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.app.DatePickerDialog
import android.app.TimePickerDialog
import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.google.gson.JsonObject
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.EventsCreateUpdateItemRequest
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.KeyboardUtil
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import kotlinx.android.synthetic.main.fragment_gadget_events_create.*
import java.text.SimpleDateFormat
import java.util.Calendar
import java.util.Locale
import java.util.TimeZone

/**
 * A team member's form for a new event (param_id 0) or for editing the event param_id: name, start
 * date and time (app time zone), address and description. Saving stores the server's event.
 */
class CreateEventFragment : BaseRealmGadgetFragment() {

    /**
     * Built lazily, so the app's time zone setting is read only when the calendar is first used;
     * the calendar starts at the current moment in that zone.
     */
    private val mStartAt: Calendar by lazy { Calendar.getInstance(timeZone()) }
    /**
     * Stays false until a start time is loaded from an existing event or picked by the user. Until
     * then the label keeps its layout text and save refuses the form.
     */
    private var mStartAtSet = false

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        // Without this call the save menu item is never created.
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.fragment_gadget_events_create, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        ActionBarUtils.setTitle(activity, getString(if (parentId == 0L) R.string.add_event else R.string.edit_event))
        // The stored item is used only when editing. For a new event it is skipped even if one is
        // found, so the fields stay blank and mStartAt stays at the current time.
        getContentGadgetItem(RealmEventsItem::class.java)?.takeIf { parentId != 0L }?.let {
            etName.setText(it.name)
            etAddress.setText(it.address)
            etDescription.setText(it.description)
            // startAtMillis is in milliseconds, while save sends seconds. For example,
            // 1500000000000 here is sent as 1500000000.
            mStartAt.timeInMillis = it.startAtMillis
            mStartAtSet = true
        }
        showStartAt()
        tvStartAt.setOnClickListener { pickStartAt() }
    }

    private fun pickStartAt() {
        // The date dialog opens on the calendar's current day. Its callback sets the year, month
        // and day, then opens a 24-hour time dialog set to the calendar's hour and minute. If the
        // time dialog is dismissed, the new date stays in mStartAt but mStartAtSet is not changed.
        DatePickerDialog(activity!!, { _, year, month, day ->
            mStartAt.set(year, month, day)
            TimePickerDialog(activity, { _, hour, minute ->
                mStartAt.set(Calendar.HOUR_OF_DAY, hour)
                mStartAt.set(Calendar.MINUTE, minute)
                // Seconds are set to zero; the milliseconds are left alone, but the division by
                // 1000 in save drops them.
                mStartAt.set(Calendar.SECOND, 0)
                mStartAtSet = true
                showStartAt()
            }, mStartAt.get(Calendar.HOUR_OF_DAY), mStartAt.get(Calendar.MINUTE), true).show()
        }, mStartAt.get(Calendar.YEAR), mStartAt.get(Calendar.MONTH), mStartAt.get(Calendar.DAY_OF_MONTH)).show()
    }

    private fun showStartAt() {
        if (mStartAtSet) {
            // E gives the short day name and MMMM the full month name, both in the device locale.
            // Setting the calendar's zone makes the label show the app time zone instead of the
            // device's.
            val format = SimpleDateFormat("E, d MMMM yyyy HH:mm", Locale.getDefault())
            format.timeZone = mStartAt.timeZone
            tvStartAt.text = format.format(mStartAt.time)
        }
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        // This menu's menu_item_save is handled in onOptionsItemSelected below.
        inflater?.inflate(R.menu.information_create_item_menu, menu)
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        if (item?.itemId == R.id.menu_item_save) {
            save()
            return true
        }
        return super.onOptionsItemSelected(item)
    }

    private fun save() {
        when {
            // The checks run in order and stop at the first failure. A blank or whitespace-only
            // name marks the name field; otherwise an unset start marks the time label. Nothing is
            // sent in either case.
            TextUtils.isEmpty(etName.text.toString().trim()) -> etName.error = getString(R.string.formvalidations_empty)
            !mStartAtSet -> tvStartAt.error = getString(R.string.formvalidations_empty)
            else -> {
                KeyboardUtil.hide(etName)
                val event = JsonObject()
                event.addProperty("name", etName.text.toString().trim())
                event.addProperty("start_at", mStartAt.timeInMillis / 1000)
                // Address and description are sent untrimmed and may be empty.
                event.addProperty("address", etAddress.text.toString())
                event.addProperty("description", etDescription.text.toString())
                val body = JsonObject()
                body.add("guestlist_data", event)
                startProgress()
                spiceManager.execute(EventsCreateUpdateItemRequest(gadgetId, body, parentId),
                        object : BaseErrorRequestListener<RealmEventsItem>(activity) {
                            override fun onRequestSuccess(result: RealmEventsItem?) {
                                stopProgress(false)
                                result?.let { stored ->
                                    stored.setGadgetId(gadgetId)
                                    realm.executeTransaction { it.copyToRealmOrUpdate(stored) }
                                }
                                // The form closes even when the server returns no event.
                                activity?.onBackPressed()
                            }

                            override fun onRequestFinished(isSuccess: Boolean) {
                                stopProgress(false)
                            }
                        })
            }
        }
    }

    companion object {
        private fun timeZone(): TimeZone {
            val timezone = AppContentSettings.getInstance().timezone
            // An empty setting falls back to the device's zone. TimeZone.getTimeZone returns GMT
            // for an ID it does not recognise.
            return if (TextUtils.isEmpty(timezone)) TimeZone.getDefault() else TimeZone.getTimeZone(timezone)
        }

        fun newInstance(gadgetId: Long, eventId: Long): CreateEventFragment {
            val fragment = CreateEventFragment()
            fragment.arguments = Bundle().apply {
                putLong("gadget_id", gadgetId)
                putLong("param_id", eventId)
            }
            return fragment
        }
    }
}
