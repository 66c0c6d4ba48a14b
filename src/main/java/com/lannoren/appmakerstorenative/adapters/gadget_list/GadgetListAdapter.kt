/*
 * Shows the main gadget list, with an optional header view in slot 0 ahead of the gadgets.
 * Positions shift by one whenever the base class's headerView is set; styling, icons, badges and
 * clicks come from GadgetListBaseAdapter's helpers.
 */
package com.lannoren.appmakerstorenative.adapters.gadget_list

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R

/**
 * The main gadget list: a header (logo and banners), then one row a gadget with its icon, title
 * and events badge.
 */
class GadgetListAdapter(context: Context) : GadgetListBaseAdapter<RecyclerView.ViewHolder>(context) {

    /**
     * Example: with a header, position 0 is the header and position 1 shows the base's gadget 0;
     * without one, position 0 is gadget 0.
     */
    override fun getItemViewType(position: Int) = if (headerView != null && position == 0) TYPE_HEADER else TYPE_GADGET

    /**
     * One extra slot for the header on top of the base's gadget count.
     */
    override fun getItemCount() = super.getItemCount() + if (headerView != null) 1 else 0

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        if (viewType == TYPE_HEADER) {
            // The header view is used as it stands, not inflated, and binding leaves it untouched.
            return object : RecyclerView.ViewHolder(headerView) {}
        }
        return GadgetHolder(LayoutInflater.from(context).inflate(R.layout.item_gadget, parent, false))
    }

    override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
        // The header holder has nothing to bind.
        if (holder !is GadgetHolder) {
            return
        }
        // Subtracting the header slot maps the adapter position back to the base's gadget index.
        val gadget = getItem(position - if (headerView != null) 1 else 0)
        holder.tvTitle.text = gadget.title
        setTextViewStyle(holder.tvTitle)
        loadIcon(gadget, holder.ivIcon)
        setEventsCounter(gadget, holder.tvBadge)
        // Set on each bind, so a recycled row carries no earlier background.
        holder.itemView.setBackgroundColor(normalColor)
        applyTransparency(holder.itemView)
        holder.itemView.setOnClickListener { onItemClicked(gadget) }
    }

    private class GadgetHolder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon = view.findViewById<View>(R.id.ivIcon) as ImageView
        val tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
        val tvBadge = view.findViewById<View>(R.id.tvBadge) as TextView
    }

    companion object {
        private const val TYPE_HEADER = 0
        private const val TYPE_GADGET = 1
    }
}
