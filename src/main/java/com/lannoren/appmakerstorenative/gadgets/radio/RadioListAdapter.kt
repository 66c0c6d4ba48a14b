/*
 * Shows radio items from Realm in a RecyclerView list. The row whose id matches the last reported
 * playing id gets a pause icon and every other row gets a play icon. Clicks go to the base
 * adapter's listener, and setPlayingStatus changes the marked id and redraws the list.
 */
package com.lannoren.appmakerstorenative.gadgets.radio

import android.content.Context
import android.support.v4.content.ContextCompat
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmRadioItem

class RadioListAdapter(context: Context): BaseRealmAdapter<RealmRadioItem>(context) {

    /**
     * -1 means no row is marked; each bind compares the item id against this value.
     */
    private var lastPlayingId = -1L

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = LayoutInflater.from(context).inflate(R.layout.fragment_gadget_radio_list_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        val item = getItem(position)

        holder.apply {
            tvTitle.text = item.getListTitle()
            // adapterPosition is read when the click happens, not at bind time, so the position
            // stays correct after items move.
            itemView.setOnClickListener { onItemClickListener?.onItemClick(genericHolder.adapterPosition, item) }

            if (item.id == lastPlayingId) {
                ivStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_pause))
            } else {
                ivStatus.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.ic_media_play))
            }
        }
    }

    /**
     * notifyDataSetChanged rebinds every row because both the old and the new playing rows need
     * new icons. Passing an id that no item has clears every marker.
     */
    fun setPlayingStatus(id: Long) {
        lastPlayingId = id
        notifyDataSetChanged()
    }

    class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val tvTitle = view.findViewById<View>(android.R.id.text1) as TextView
        val ivStatus = view.findViewById<View>(R.id.status) as ImageView
    }
}
