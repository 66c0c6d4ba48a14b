/*
 * Stand-in for Trestle (com.etiennelawlor.trestle), which no registry serves: builds styled text
 * from spans with Android's own span classes.
 */
package com.etiennelawlor.trestle.library;

import android.support.annotation.ColorRes;

/**
 * A piece of text with its style: a size relative to the surrounding text and a colour resource.
 */
public class Span {

    private final String mText;
    private final float mRelativeSize;
    private final int mForegroundColor;

    private Span(Builder builder) {
        mText = builder.mText;
        mRelativeSize = builder.mRelativeSize;
        mForegroundColor = builder.mForegroundColor;
    }

    String getText() {
        return mText;
    }

    /** 0 when the size was not set. */
    float getRelativeSize() {
        return mRelativeSize;
    }

    /** 0 (no resource) when the colour was not set. */
    int getForegroundColor() {
        return mForegroundColor;
    }

    public static class Builder {

        private final String mText;
        private float mRelativeSize;
        private int mForegroundColor;

        public Builder(String text) {
            mText = text;
        }

        public Builder relativeSize(float relativeSize) {
            mRelativeSize = relativeSize;
            return this;
        }

        public Builder foregroundColor(@ColorRes int foregroundColor) {
            mForegroundColor = foregroundColor;
            return this;
        }

        public Span build() {
            return new Span(this);
        }
    }
}
