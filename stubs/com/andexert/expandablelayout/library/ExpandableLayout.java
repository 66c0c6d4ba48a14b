/*
 * Stand-in for ExpandableLayout (com.andexert.expandablelayout), which no registry serves: a
 * vertical layout whose first child is the header and whose second child is the content, always
 * shown.
 */
package com.andexert.expandablelayout.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class ExpandableLayout extends LinearLayout {

    public ExpandableLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
    }

    /** The header: the layout's first child. */
    public View getHeaderLayout() {
        return getChildAt(0);
    }

    /** Shows the content (always shown here). */
    public void show() {
        getContentLayout().setVisibility(VISIBLE);
    }

    /** The content: the layout's second child. */
    public View getContentLayout() {
        return getChildAt(1);
    }
}
