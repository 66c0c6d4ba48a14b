/*
 * Adapter over a fixed list of sub-gadgets for the bar above a gadget's screens. Each row shows a
 * title and icon, and a tap passes its gadget to onClick.
 */
package com.lannoren.appmakerstorenative.adapters

import android.support.v4.app.Fragment
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.bumptech.glide.Glide
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.realm.RealmGadget

/**
 * The sub-gadget bar's gadgets, each with its icon and title.
 */
class SubGadgetAdapter(private val fragment: Fragment, private val gadgets: List<RealmGadget>,
                       private val onClick: (RealmGadget) -> Unit) : RecyclerView.Adapter<SubGadgetAdapter.Holder>() {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            Holder(LayoutInflater.from(parent.context).inflate(R.layout.item_gadget, parent, false))

    override fun onBindViewHolder(holder: Holder, position: Int) {
        val gadget = gadgets[position]
        holder.tvTitle.text = gadget.title
        // Glide tied to the fragment stops loading with it, and loading into a recycled view
        // cancels that view's earlier request first.
        Glide.with(fragment).load(gadget.originalIcon).into(holder.ivIcon)
        // Set on each bind, so a reused row reports the gadget it now shows.
        holder.itemView.setOnClickListener { onClick(gadget) }
    }

    override fun getItemCount() = gadgets.size

    class Holder(view: View) : RecyclerView.ViewHolder(view) {
        val ivIcon = view.findViewById<View>(R.id.ivIcon) as ImageView
        val tvTitle = view.findViewById<View>(R.id.tvTitle) as TextView
    }
}
