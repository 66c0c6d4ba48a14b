package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Button;

/**
 * A button of the app's screens (styled by the theme).
 */
public class ThemedButton extends Button {

    /**
     * For buttons built in code.
     */
    public ThemedButton(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation.
     */
    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
