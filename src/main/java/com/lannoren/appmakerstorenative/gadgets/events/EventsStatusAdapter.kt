package com.lannoren.appmakerstorenative.gadgets.events

import android.content.Context
import android.content.res.Resources
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.EventsCheckGuestStatusResponse
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.utils.Glider
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.utils.TagLog
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.bumptech.glide.Glide
import java.text.SimpleDateFormat
import java.util.Date
import java.util.Locale
import java.util.TimeZone

/**
 * Recycler adapter for an event's guest-status list: an optional header from eventsItem, one row
 * per entry in data, and an optional footer holding the event description.
 */
class EventsStatusAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder> {

    var data: EventsCheckGuestStatusResponse.EventsCheckGuestStatusResponseList? = null
        set(data) {
            field = data
            notifyDataSetChanged()
        }

    var eventsItem: RealmEventsItem? = null
        set(eventsItem) {
            field = eventsItem
            notifyDataSetChanged()
        }

    var refusedListener: EventsRefusedListener? = null

    private val mInflater: LayoutInflater
    private val mTimeFormat: SimpleDateFormat
    private val mContext: Context
    private val mShowAllUsers: Boolean
    private val mHideAttendButton: Boolean

    /**
     * Changing the count rebinds the whole list, because the count is shown in the header.
     */
    var peopleCount: Int = 0
        set(peopleCount) {
            field = peopleCount
            notifyDataSetChanged()
        }

    /**
     * The header exists only while eventsItem is set, so every data index is shifted by this
     * count.
     */
    private val headersCount: Int
        get() = if (eventsItem == null) 0 else 1

    /**
     * The footer needs both an event and a non-empty description; with a blank description the
     * list ends at the last guest row.
     */
    private val footersCount: Int
        get() = if (eventsItem != null && !TextUtils.isEmpty(eventsItem!!.description)) 1 else 0

    constructor(context: Context, showAllUsers: Boolean, hideAttendButton: Boolean) : super() {
        // The pattern spans two lines, weekday and date on the first and 24-hour time on the
        // second, in the device locale.
        mTimeFormat = SimpleDateFormat("E, d MMMM yyy\nHH:mm", Locale.getDefault())
        val timeZone = AppContentSettings.getInstance().timezone
        // The device time zone stays in use when the app setting is empty. A failure while
        // applying the setting is only logged, so formatting continues with the device zone.
        if (!TextUtils.isEmpty(timeZone)) {
            try {
                mTimeFormat.timeZone = TimeZone.getTimeZone(timeZone)
            } catch (exception: Exception) {
                TagLog.e(mTimeFormat, "Timezone $timeZone not correct ${exception.message}")
            }

        }
        mContext = context
        mShowAllUsers = showAllUsers
        mHideAttendButton = hideAttendButton
        mInflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
    }

    override fun getItemViewType(position: Int): Int {
        return when {
            position < headersCount -> VIEW_TYPE_HEADER
            // Footer rows are the last footersCount positions. With one header, three guests and a
            // footer, itemCount is 5 and position 4 is the footer.
            footersCount > 0 && position >= itemCount - footersCount -> VIEW_TYPE_FOOTER
            else -> VIEW_TYPE_ITEM
        }
    }

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        return when (viewType) {
            VIEW_TYPE_ITEM -> {
                val view = mInflater.inflate(R.layout.fragment_gadget_events_status_item, parent, false)
                ViewHolder(view)
            }
            VIEW_TYPE_HEADER -> {
                val header = mInflater.inflate(R.layout.fragment_gadget_events_detail_list_header, parent, false)
                HeaderViewHolder(header)
            }
            VIEW_TYPE_FOOTER -> {
                val footer = mInflater.inflate(R.layout.fragment_gadget_events_detail_list_footer, parent, false)
                FooterViewHolder(footer)
            }
            else -> {
                // Unreachable while getItemViewType returns only the three declared types.
                throw RuntimeException("Unknown type of view holder")
            }
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        when (holder.itemViewType) {
            VIEW_TYPE_ITEM -> setItemView(holder as ViewHolder, position)
            VIEW_TYPE_HEADER -> setHeaderView(holder as HeaderViewHolder, position)
            VIEW_TYPE_FOOTER -> setFooterView(holder as FooterViewHolder, position)
        }
    }

    override fun getItemCount(): Int {
        // A null data list counts as zero guest rows, so the header and footer can still show on
        // their own.
        return (if (data != null) data!!.size else 0) + headersCount + footersCount
    }

    fun getItem(position: Int): EventsCheckGuestStatusResponse? {
        // Converts an adapter position to a data index by removing the header offset. With a
        // header, position 1 reads data[0].
        return if (data != null) data!![position - headersCount] else null
    }

    private fun setItemView(holder: ViewHolder, position: Int) {
        getItem(position)?.let { response ->
            holder.tvEmail.text = response.email

            try {
                // The status string resource is looked up by name, as the events_ prefix string
                // plus the raw status. An unmatched status gives id 0 and clears tvStatus, so a
                // recycled row never shows another guest's status.
                var stringResourceName = mContext.getString(R.string.events_)
                stringResourceName += response.status
                val id = mContext.resources.getIdentifier(stringResourceName, STRING, mContext.packageName)
                if (id != 0) {
                    holder.tvStatus.setText(id)
                } else {
                    holder.tvStatus.text = null
                }
            } catch (e: Resources.NotFoundException) {
                e.printStackTrace()
            }

            val message = response.message
            if (!TextUtils.isEmpty(message)) {
                holder.tvMessage.visibility = View.VISIBLE
                holder.tvMessage.text = message
            } else {
                holder.tvMessage.visibility = View.GONE
            }

            // When all users are listed, only the current user's row (isI) can offer a refuse
            // button. Otherwise every row is handled by initRefusedButton.
            if (mShowAllUsers) {
                if (response.isI) {
                    initRefusedButton(holder, response)
                } else {
                    holder.btnRefuse.visibility = View.GONE
                }
            } else {
                initRefusedButton(holder, response)
            }

            val photo = response.photo
            val avatarPath = photo.original
            if (!TextUtils.isEmpty(avatarPath)) {
                holder.ivAvatar.visibility = View.VISIBLE
                Glider.show(mContext, avatarPath, holder.ivAvatar)
            } else {
                holder.ivAvatar.visibility = View.GONE
            }
        }
    }

    private fun initRefusedButton(holder: ViewHolder, response: EventsCheckGuestStatusResponse) {
        // A guest who has already refused or cannot go gets no refuse button. The visibility is
        // set on every bind so recycled rows don't keep a stale button.
        if ("refused" != response.status
                && "can_not_go" != response.status) {
            holder.btnRefuse.visibility = View.VISIBLE
            // The listener is read when the button is tapped, not when the row is bound, so
            // setting refusedListener later still takes effect.
            holder.btnRefuse.setOnClickListener {
                if (refusedListener != null) {
                    refusedListener!!.refusedAttend(response)
                }
            }
        } else {
            holder.btnRefuse.visibility = View.GONE
        }
    }

    private fun setFooterView(holder: FooterViewHolder, position: Int) {
        // Only bound at positions inside footersCount, which already required eventsItem to be
        // non-null.
        holder.webView.loadData(eventsItem!!.description)
    }

    private fun setHeaderView(holder: HeaderViewHolder, position: Int) {
        // Header positions exist only when eventsItem is non-null, so these non-null assertions
        // hold during binding.
        holder.tvTitle.text = eventsItem!!.name

        if (!ListUtils.isEmpty(eventsItem!!.groupStatuses)) {
            holder.llGroupStatuses.visibility = View.VISIBLE
            val sb = StringBuilder()
            // Each non-null group status message goes on its own line, and the last one keeps a
            // trailing newline.
            eventsItem!!.groupStatuses.forEach {
                it?.let {
                    sb.append(it.message).append("\n")
                }
            }
            holder.tvGroupStatusBody.text = sb
        } else {
            holder.llGroupStatuses.visibility = View.GONE
        }

        if (TextUtils.isEmpty(eventsItem!!.address)) {
            holder.tvAddress.visibility = View.GONE
        } else {
            holder.tvAddress.visibility = View.VISIBLE
            holder.tvAddress.text = eventsItem!!.address
        }

        holder.tvDate.text = mTimeFormat.format(Date(eventsItem!!.startAtMillis))

        if (TextUtils.isEmpty(eventsItem!!.imageUrl)) {
            holder.ivImage.visibility = View.GONE
        } else {
            holder.ivImage.visibility = View.VISIBLE
            Glide.with(mContext)
                    .load(eventsItem!!.imageUrl)
                    .asBitmap()
                    .transform(LogoTransformation(mContext))
                    .into(holder.ivImage)
        }

        // The same flag that hides the attend button also hides the participant count and its
        // label.
        if (mHideAttendButton) {
            holder.tvParticipantsCount.visibility = View.GONE
            holder.tvParticipantsCountLabel.visibility = View.GONE
        } else {
            holder.tvParticipantsCount.visibility = View.VISIBLE
            holder.tvParticipantsCountLabel.visibility = View.VISIBLE
            holder.tvParticipantsCount.text = peopleCount.toString()
        }
    }

    class ViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val tvEmail: TextView = convertView.findViewById(R.id.events_email)
        val tvStatus: TextView = convertView.findViewById(R.id.events_status)
        val tvMessage: TextView = convertView.findViewById(R.id.events_message)
        val btnRefuse: Button = convertView.findViewById(R.id.events_button_refuse)
        val ivAvatar: ImageView = convertView.findViewById(R.id.events_avatar)
    }

    class HeaderViewHolder(header: View): RecyclerView.ViewHolder(header) {
        val ivImage: ImageView = header.findViewById(R.id.image)
        val tvTitle: TextView = header.findViewById(R.id.header)
        val tvAddress: TextView = header.findViewById(R.id.address)
        val tvParticipantsCount: TextView = header.findViewById(R.id.participants_count)
        val tvDate: TextView = header.findViewById(R.id.date)
        val tvParticipantsCountLabel: TextView = header.findViewById(R.id.participants_count_label)
        val llGroupStatuses: LinearLayout = header.findViewById(R.id.llGroupStatuses)
        val tvGroupStatusBody: TextView = header.findViewById(R.id.tvStatusBody)
    }

    class FooterViewHolder(convertView: View) : RecyclerView.ViewHolder(convertView) {
        val webView: CustomWebView = convertView.findViewById(R.id.description)
    }

    interface EventsRefusedListener {
        fun refusedAttend(response: EventsCheckGuestStatusResponse)
    }

    companion object {

        const val VIEW_TYPE_ITEM = 0
        const val VIEW_TYPE_HEADER = 1
        const val VIEW_TYPE_FOOTER = 2
        const val STRING = "string"
    }
}
