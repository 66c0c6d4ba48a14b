/*
 * A TextView that renders HTML with clickable links. Both constructors set LinkMovementMethod so
 * links respond to taps. loadSpannedText parses the HTML with this view as the image getter, then
 * adds web URL links.
 */
package com.lannoren.appmakerstorenative.view

import android.content.Context
import android.graphics.drawable.Drawable
import android.support.v7.widget.AppCompatTextView
import android.text.Html
import android.text.Spannable
import android.text.TextUtils
import android.text.method.LinkMovementMethod
import android.text.style.URLSpan
import android.text.util.Linkify
import android.util.AttributeSet

class ThemedSpannedTextView : AppCompatTextView, Html.ImageGetter {
    constructor(context: Context) : super(context) {
        init()
    }

    constructor(context: Context, attrs: AttributeSet) : super(context, attrs) {
        init()
    }


    private fun init() {
        movementMethod = LinkMovementMethod.getInstance()
    }

    fun loadSpannedText(text: String?) {
        // Posted to run later on the UI thread; null or empty text leaves the current text
        // unchanged.
        post {
            if (!TextUtils.isEmpty(text)) {
                val html = Html.fromHtml(text, this@ThemedSpannedTextView, null)
                setText(html)
                Linkify.addLinks(this@ThemedSpannedTextView, Linkify.WEB_URLS)
                // Linkify drops the link spans it finds, so the HTML's own anchors are put back.
                html.getSpans(0, html.length, URLSpan::class.java).forEach {
                    (getText() as Spannable).setSpan(it, html.getSpanStart(it), html.getSpanEnd(it), 0)
                }
            }
        }
    }

    /**
     * Returning null means no drawable is supplied for img tags.
     */
    override fun getDrawable(source: String?): Drawable? {
        return null
    }

    companion object {
        private val LOG_TAG = "CustomSpannedTextView"
    }

}
