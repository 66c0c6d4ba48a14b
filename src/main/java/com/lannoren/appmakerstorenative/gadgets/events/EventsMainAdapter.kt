/*
 * Binds Realm events into list rows showing the name, the formatted start time, an optional large
 * photo and a new marker. The date pattern and timezone are fixed once in init from
 * AppContentSettings. Whether a row gets the marker depends on whether its id is in mNewStatuses,
 * and clicks go to the base adapter's onItemClickListener with the bound item.
 */
package com.lannoren.appmakerstorenative.gadgets.events

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.TagLog
import com.bumptech.glide.Glide

import java.text.SimpleDateFormat
import java.util.Locale
import java.util.TimeZone

/**
 * mNewStatuses is searched with contains on every bind, which is a linear scan of the list.
 */
class EventsMainAdapter(context: Context, private val mNewStatuses: List<Long>) : BaseRealmAdapter<RealmEventsItem>(context) {
    private var mTimeFormat: SimpleDateFormat

    init {
        val instance = AppContentSettings.getInstance()
        // The European format puts the day first (dd.MM.yyyy), the other puts the month first.
        // Both use a 24-hour clock, and Locale.ENGLISH keeps the digits ASCII.
        mTimeFormat = if (instance.isEuropeanFormat) SimpleDateFormat("dd.MM.yyyy HH:mm", Locale.ENGLISH) else SimpleDateFormat("MM.dd.yyyy HH:mm", Locale.ENGLISH)

        val timezone = AppContentSettings.getInstance().timezone

        // A null or empty timezone keeps the formatter on the device default. An exception is
        // logged and also leaves the default in place.
        if (!TextUtils.isEmpty(timezone)) {
            try {
                mTimeFormat.timeZone = TimeZone.getTimeZone(timezone)
            } catch (e: Exception) {
                TagLog.e(this, "Timezone $timezone not correct " + e.message)
            }

        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val v = inflater.inflate(R.layout.fragment_gadget_events_item, parent, false)
        return ViewHolder(v)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)
        holder.tvHeader.text = item.name
        // startAt is in seconds and format expects milliseconds, so 90 s becomes 90,000 ms.
        val startAtMillis = item.startAt * 1000

        holder.tvDate.text = mTimeFormat.format(startAtMillis)

        val photo = item.photo
        val large = photo?.large

        // A null photo or an empty URL hides the image view, so a recycled row does not show the
        // previous event's photo.
        if (!TextUtils.isEmpty(large)) {
            holder.ivPhoto.visibility = View.VISIBLE
            Glide.with(context).load(large).into(holder.ivPhoto)
        } else {
            holder.ivPhoto.visibility = View.GONE
        }

        val isNew = mNewStatuses.contains(item.id)

        holder.tvIsNew.visibility = if (isNew) View.VISIBLE else View.GONE

        holder.itemView.setOnClickListener {
            // adapterPosition is read at click time so that it reflects later moves, while item is
            // the one captured at bind time.
            onItemClickListener?.onItemClick(genericHolder.adapterPosition, item)
        }
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvHeader: TextView = view.findViewById(android.R.id.text1)
        val tvDate: TextView = view.findViewById(android.R.id.text2)
        val ivPhoto: ImageView = view.findViewById(R.id.image)
        val tvIsNew: TextView = view.findViewById(R.id.buble)
    }

}
