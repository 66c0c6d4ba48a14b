/*
 * Lists the categories of one chooser pane. Pages are appended through setData, and the owner sets
 * the row layout before any row is created. A tap marks the row by id and reports the item to the
 * listener.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.chooser

import android.graphics.Color
import android.support.v4.app.FragmentActivity
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem

/**
 * The categories of one pane of the chooser, page after page; the chosen one is marked.
 */
class CategoriesListAdapter(private val activity: FragmentActivity) : RecyclerView.Adapter<CategoryListFragment.ViewHolder>() {

    private val mItems = ArrayList<RealmTakeAwayItem>()
    /**
     * Stays 0 until setItemLayout is called; it has to be set before the first row is inflated.
     */
    private var mItemLayout = 0
    private var mListener: ((RealmTakeAwayItem) -> Unit)? = null
    private var mSelectionId = 0L

    /** Adds a page of categories; null clears the list. */
    fun setData(items: List<RealmTakeAwayItem>?) {
        if (items == null) mItems.clear() else mItems.addAll(items)
        notifyDataSetChanged()
    }

    fun setItemLayout(resId: Int) {
        mItemLayout = resId
    }

    fun setListener(listener: ((RealmTakeAwayItem) -> Unit)?) {
        mListener = listener
    }

    fun setSelectionId(itemId: Long) {
        mSelectionId = itemId
        notifyDataSetChanged()
    }

    override fun getItemCount() = mItems.size

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int) =
            CategoryListFragment.ViewHolder(LayoutInflater.from(activity).inflate(mItemLayout, parent, false))

    override fun onBindViewHolder(holder: CategoryListFragment.ViewHolder, position: Int) {
        val item = mItems[position]
        holder.tvTitle.text = item.name
        // Count and icon views are optional, so a layout without them skips those steps.
        holder.tvCount?.text = item.productsCount.toString()
        holder.ivIcon?.let {
            val url = item.photo?.large
            it.visibility = if (url == null) View.GONE else View.VISIBLE
            if (url != null) Glide.with(activity).load(url).into(it)
        }
        // Marking by id rather than by position keeps the mark on the right row as pages are
        // added.
        holder.llContainer.setBackgroundColor(if (item.id == mSelectionId) Color.LTGRAY else Color.TRANSPARENT)
        holder.llContainer.setOnClickListener {
            // The selection is set before the listener runs, and setting it redraws every row so
            // the old mark clears.
            setSelectionId(item.id)
            mListener?.invoke(item)
        }
    }
}
