/*
 * Replaces the action bar's own title with a category picker view from the activity layout. The
 * constructor turns off custom display, shows llCategoryPicker, keeps its title and subtitle views
 * and gives it the click listener. setActionBarTitle then hides the default title and fills those
 * two views. If the container is missing, both views stay null, and setActionBarTitle only hides
 * the default title.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.main

import android.support.v7.app.AppCompatActivity
import android.text.TextUtils
import android.view.View
import android.widget.TextView

import com.lannoren.appmakerstorenative.R

class ActionBarController(
        private val activity: AppCompatActivity,
        private val gadgetName: String?,
        listener: View.OnClickListener) {

    private var tvCategoryTitle: TextView? = null
    private var tvCategorySubtitle: TextView? = null

    init {
        activity.supportActionBar?.setDisplayShowCustomEnabled(false)
        val containerView = activity.findViewById<View>(R.id.llCategoryPicker)
        if (containerView != null) {
            containerView.visibility = View.VISIBLE
            tvCategoryTitle = containerView.findViewById<TextView>(R.id.tvTitle)
            tvCategorySubtitle = containerView.findViewById<TextView>(R.id.tvSubtitle)
            containerView.setOnClickListener(listener)
        }
    }

    fun setActionBarTitle(categoryName: String?, subCategoryName: String?) {
        activity.supportActionBar?.setDisplayShowTitleEnabled(false)

        // The gadget name stands in when no category is given; if both are null the title view is
        // hidden.
        setTextOrHide(tvCategoryTitle, categoryName?:gadgetName)
        setTextOrHide(tvCategorySubtitle, subCategoryName)
    }

    /**
     * A null view is skipped. Null or empty text collapses the view with GONE, so a null
     * subcategory removes the subtitle line.
     */
    private fun setTextOrHide(textView: TextView?, text: String?) {
        if (textView != null) {
            if (TextUtils.isEmpty(text)) {
                textView.visibility = View.GONE
            } else {
                textView.text = text
                textView.visibility = View.VISIBLE
            }
        }
    }
}
