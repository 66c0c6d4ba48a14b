/*
 * Holds the views of one category row in a RecyclerView list. They are looked up once when the
 * holder is created, so binding can reuse them. Each cast throws if the row layout lacks that id.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.TextView

import com.lannoren.appmakerstorenative.R

class CategoryViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val imageView: ImageView = view.findViewById<View>(R.id.image) as ImageView
    val tvTitle: TextView = view.findViewById<View>(android.R.id.text1) as TextView
    val tvCount: TextView = view.findViewById<View>(R.id.count) as TextView
    val tvSubtitle: TextView = view.findViewById<View>(R.id.text_view_subtitle) as TextView
    val rootContainer: ViewGroup = (view.findViewById<View>(R.id.rootContainer) as ViewGroup)
}
