package com.lannoren.appmakerstorenative.gadgets.poi

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem
import com.lannoren.appmakerstorenative.utils.Glider

/**
 * POI list adapter: logo and name per row.
 */
class PoiMainFragmentAdapter(context: Context?) : BaseRealmAdapter<RealmPoiItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view = inflater.inflate(R.layout.fragment_gadget_poi_item, parent, false)
        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder = genericHolder as ViewHolder
        // Captured at bind time for the click listener below.
        val item = getItem(position)

        // The position is read when the click happens, so a moved row reports its current index.
        holder.itemView.setOnClickListener {
            // Gives -1 (NO_POSITION) if the row was removed before the click; the item is still
            // the one bound here.
            onItemClickListener?.onItemClick(genericHolder.adapterPosition, item)
        }

        holder.tvTitle.text = item.name

        // Null when the item has no logo.
        val urlImage: String? = item.logo?.large
        // Rows without a logo hide the image view; set both ways because holders are reused.
        if (!TextUtils.isEmpty(urlImage)) {
            holder.imageView.visibility = View.VISIBLE
            Glider.show(context, urlImage, holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }
    }

    private class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        /**
         * Views are looked up once per holder, not on every bind.
         */
        val imageView: ImageView = view.findViewById(R.id.imageViewPoiMainFragmentItem)
        val tvTitle: TextView = view.findViewById(R.id.textViewTitlePoiMainFragmentItem)
    }
}
