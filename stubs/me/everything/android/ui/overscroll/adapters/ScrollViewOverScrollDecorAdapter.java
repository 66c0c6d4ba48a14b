/*
 * Stand-in for overscroll-decor (me.everything), which no registry serves: tells whether a
 * scroll view is at its top or bottom.
 */
package me.everything.android.ui.overscroll.adapters;

import android.widget.ScrollView;

public class ScrollViewOverScrollDecorAdapter {

    private final ScrollView mView;

    public ScrollViewOverScrollDecorAdapter(ScrollView view) {
        mView = view;
    }

    public ScrollView getView() {
        return mView;
    }

    public boolean isInAbsoluteStart() {
        return !mView.canScrollVertically(-1);
    }

    public boolean isInAbsoluteEnd() {
        return !mView.canScrollVertically(1);
    }
}
