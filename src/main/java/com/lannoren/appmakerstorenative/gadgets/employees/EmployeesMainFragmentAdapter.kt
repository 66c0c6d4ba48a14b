/*
 * Adapts a list of RealmEmployeesItem from BaseRealmAdapter into RecyclerView rows.
 * onCreateViewHolder inflates the row layout and wraps it in a ViewHolder that caches four child
 * views. onBindViewHolder fills those views from the item at the given position and forwards row
 * clicks to onItemClickListener.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.content.Context
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem
import com.lannoren.appmakerstorenative.utils.Glider

class EmployeesMainFragmentAdapter (context: Context) : BaseRealmAdapter<RealmEmployeesItem>(context) {

    override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
        val view =
            LayoutInflater.from(context).inflate(R.layout.fragment_gadget_employees_item, parent, false)

        return ViewHolder(view)
    }

    override fun onBindViewHolder(genericHolder: RecyclerView.ViewHolder, position: Int) {
        val holder: ViewHolder = genericHolder as ViewHolder
        val item = getItem(position)

        // The listener uses the position current at click time but the item captured at bind time.
        // A null onItemClickListener makes the click a no-op.
        holder.itemView.setOnClickListener {
            onItemClickListener?.onItemClick(genericHolder.getAdapterPosition(), item)
        }

        val urlImage: String? = item.photo?.large

        // A null or empty photo URL hides the image. Visibility is set in both branches because
        // recycled holders may carry the previous row's state.
        if (!TextUtils.isEmpty(urlImage)) {
            holder.imageView.visibility = View.VISIBLE
            Glider.show(context, urlImage, holder.imageView)
        } else {
            holder.imageView.visibility = View.GONE
        }

        holder.tvTitle.text = item.name
        holder.tvEmployeePosition.text = item.employeePosition

        // Non-owners get a null label so a recycled row does not keep an earlier owner text.
        if (item.isOwner) {
            holder.textViewIsOwner.setText(R.string.owner)
        } else {
            holder.textViewIsOwner.text = null
        }
    }

    /**
     * Looks up the row's views once at creation so binding does not search the view tree again.
     */
    private inner class ViewHolder(view: View) : RecyclerView.ViewHolder(view) {
        val imageView: ImageView = view.findViewById(R.id.imageViewEmployeesMainFragmentItem)
        val tvTitle: TextView = view.findViewById(R.id.textViewTitleEmployeesMainFragmentItem)
        val tvEmployeePosition: TextView = view.findViewById(R.id.textViewEmployeesPositionEmployeesMainFragmentItem)
        val textViewIsOwner: TextView = view.findViewById(R.id.textViewIsOwnerEmployeesMainFragmentItem)
    }
}
