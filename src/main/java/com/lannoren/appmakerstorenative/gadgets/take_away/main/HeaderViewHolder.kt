/*
 * Holds a header row's description web view and picture, found once when the holder is built so
 * later binding skips the lookups.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.widget.RecyclerView
import android.view.View
import android.widget.ImageView

import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.view.CustomWebView

class HeaderViewHolder(view: View) : RecyclerView.ViewHolder(view) {
    val webViewDescription: CustomWebView = view.findViewById<View>(R.id.text_view_description) as CustomWebView
    val ivPicture: ImageView = view.findViewById<View>(R.id.imageView) as ImageView
}
