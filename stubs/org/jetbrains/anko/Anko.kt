/*
 * Stand-in for Anko (org.jetbrains.anko), which no registry serves: the few helpers this app calls.
 */
package org.jetbrains.anko

import android.app.ProgressDialog
import android.content.Context

/**
 * Marks a class that logs; this app calls none of Anko's logging functions.
 */
interface AnkoLogger

/**
 * Density-independent pixels to pixels on this display, the fraction dropped as Anko drops it.
 */
fun Context.dip(value: Int): Int = (value * resources.displayMetrics.density).toInt()

/**
 * Shows a spinner dialog with the message and optional title; init configures it before it shows.
 */
fun Context.indeterminateProgressDialog(message: String?, title: String?, init: (ProgressDialog.() -> Unit)?): ProgressDialog {
    val dialog = ProgressDialog(this)
    dialog.isIndeterminate = true
    dialog.setMessage(message)
    if (title != null) {
        dialog.setTitle(title)
    }
    init?.invoke(dialog)
    dialog.show()
    return dialog
}
