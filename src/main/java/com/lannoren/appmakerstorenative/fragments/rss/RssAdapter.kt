/*
 * Binds feed items to the platform's two-line rows: the title with a star at its end in text1, and
 * the date in text2. Each of the two lists can be replaced as a whole, and each replacement
 * rebinds every row. Taps are passed to the lambda given to setOnItemClick.
 */
package com.lannoren.appmakerstorenative.fragments.rss

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.text.format.DateUtils
import android.view.LayoutInflater
import android.view.ViewGroup
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RssItem

/**
 * Feed items as rows: the title, starred when the item is a favourite, and the publication date.
 */
class RssAdapter(private val activity: Activity) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Stays null until setOnItemClick is called, and taps before then do nothing.
     */
    private var onItemClick: ((RssItem) -> Unit)? = null

    var rssItems: List<RssItem> = emptyList()
        set(value) {
            field = value
            // Replacing the list refreshes every row, because no finer change is computed.
            notifyDataSetChanged()
        }

    /** The ids of the favourite items. */
    var favorites: List<Long> = emptyList()
        set(value) {
            field = value
            // Favourites only change the star on each row, but all rows are rebound.
            notifyDataSetChanged()
        }

    fun setOnItemClick(listener: (RssItem) -> Unit) {
        onItemClick = listener
    }

    override fun getItemCount() = rssItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder =
            object : RecyclerView.ViewHolder(LayoutInflater.from(activity).inflate(android.R.layout.simple_list_item_2, parent, false)) {}

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        val item = rssItems[position]
        val title = holder.itemView.findViewById<TextView>(android.R.id.text1)
        title.text = item.title
        // The filled or empty star is chosen by scanning the favourites list for this item's id.
        // It is drawn at the end of the title.
        title.setCompoundDrawablesWithIntrinsicBounds(0, 0, if (item.id in favorites) R.drawable.ic_star_filled else R.drawable.ic_star, 0)
        // pubDateMillis is read as epoch milliseconds and shown as a date with year and no time.
        holder.itemView.findViewById<TextView>(android.R.id.text2).text = DateUtils.formatDateTime(activity, item.pubDateMillis,
                DateUtils.FORMAT_SHOW_DATE or DateUtils.FORMAT_SHOW_YEAR)
        holder.itemView.setOnClickListener { onItemClick?.invoke(item) }
    }
}
