/*
 * Fills a RecyclerView with at most one header row and then plain text rows, all replaced together
 * by setData. When a header is set it sits at position 0, so every entry index is shifted by
 * headerCount(). Header rows are bound through HeaderViewHolder, which wires the map button and,
 * for non-category items, the rating bar. Entry rows use the platform's one-line text layout.
 * Every click is handed to the OnItemClickListener supplied by the hosting screen.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.Activity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem

/**
 * The information screen's rows: the shown category's or item's header, then the entries below it.
 */
class InformationFragmentAdapter(private val activity: Activity,
                                 private val listener: OnItemClickListener) : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

    /**
     * Null means no header row, and positions then map straight onto entries.
     */
    private var header: RealmInformationItem? = null
    private var entries: List<RealmInformationItem> = emptyList()
    private var ratingImageUrl: String? = null
    private var isHeaderRated = false

    /**
     * Replaces all four values and redraws every row, so callers always pass the complete list.
     */
    fun setData(header: RealmInformationItem?, entries: List<RealmInformationItem>, ratingImageUrl: String?, isHeaderRated: Boolean) {
        this.header = header
        this.entries = entries
        this.ratingImageUrl = ratingImageUrl
        this.isHeaderRated = isHeaderRated
        notifyDataSetChanged()
    }

    /**
     * Either 0 or 1. For example, with a header and 3 entries the count is 4, and entry index 2
     * sits at position 3.
     */
    private fun headerCount() = if (header == null) 0 else 1

    override fun getItemCount() = headerCount() + entries.size

    override fun getItemViewType(position: Int) = if (position < headerCount()) TYPE_HEADER else TYPE_ENTRY

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val inflater = LayoutInflater.from(activity)
        return if (viewType == TYPE_HEADER) {
            HeaderViewHolder(inflater.inflate(R.layout.fragment_gadget_information_header, parent, false))
        } else {
            object : RecyclerView.ViewHolder(inflater.inflate(android.R.layout.simple_list_item_1, parent, false)) {}
        }
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header is copied into a local so the null check holds for the whole branch.
        val item = header
        if (holder is HeaderViewHolder && item != null) {
            holder.setHeaderView(activity, item)
            holder.initMapButton(activity, item.latitude, item.longitude, listener)
            // Category headers hide the rate button. Other headers get a rating bar that is told
            // whether this device already rated the item.
            if (item.isCategory) {
                holder.itemView.findViewById<View>(R.id.btnRateIt).visibility = View.GONE
            } else {
                holder.initRatingBar(activity, item, ratingImageUrl, listener, isHeaderRated)
            }
            return
        }
        // Subtracting headerCount() turns the adapter position into an entry index.
        val entry = entries[position - headerCount()]
        holder.itemView.findViewById<TextView>(android.R.id.text1).text = entry.title
        holder.itemView.setOnClickListener { listener.onItemClick(entry) }
    }

    interface OnItemClickListener {
        fun onItemClick(item: RealmInformationItem)

        fun onRateClick(item: RealmInformationItem)

        fun onRatingClick(item: RealmInformationItem)

        fun onMapClick()
    }

    companion object {
        private const val TYPE_HEADER = 1
        private const val TYPE_ENTRY = 2
    }
}
