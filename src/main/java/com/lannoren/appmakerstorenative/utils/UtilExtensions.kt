/*
 * Sets text and shows a TextView, or hides it with GONE when the text is null or blank; a null
 * view is skipped.
 */
package com.lannoren.appmakerstorenative.utils

import android.view.View
import android.widget.TextView

fun TextView?.setTextOrHide(fillText: String?) {
    if (this != null) {
        if (fillText.isNullOrBlank()) {
            this.visibility = View.GONE
        } else {
            this.text = fillText
            this.visibility = View.VISIBLE
        }
    }
}
