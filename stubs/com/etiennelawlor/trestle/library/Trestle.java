/*
 * Stand-in for Trestle (com.etiennelawlor.trestle), which no registry serves: builds styled text
 * from spans with Android's own span classes.
 */
package com.etiennelawlor.trestle.library;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.text.style.RelativeSizeSpan;

import java.util.List;

/**
 * Joins the spans' texts in order, each styled by its own settings.
 */
public final class Trestle {

    private Trestle() {
    }

    public static CharSequence getFormattedText(Context context, List<Span> spans) {
        SpannableStringBuilder builder = new SpannableStringBuilder();
        for (Span span : spans) {
            // A null text adds nothing, as an empty one would.
            String text = span.getText() == null ? "" : span.getText();
            int start = builder.length();
            builder.append(text);
            int end = builder.length();
            if (span.getRelativeSize() > 0) {
                builder.setSpan(new RelativeSizeSpan(span.getRelativeSize()), start, end,
                        Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
            if (span.getForegroundColor() != 0) {
                builder.setSpan(new ForegroundColorSpan(ContextCompat.getColor(context, span.getForegroundColor())),
                        start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
            }
        }
        return builder;
    }
}
