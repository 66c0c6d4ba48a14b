package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ProgressBar;

/**
 * A progress bar of the app's screens (styled by the theme).
 */
public class ThemedProgressBar extends ProgressBar {

    /**
     * For progress bars built in code.
     */
    public ThemedProgressBar(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation.
     */
    public ThemedProgressBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
