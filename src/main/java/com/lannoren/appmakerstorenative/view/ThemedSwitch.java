package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Switch;

/**
 * A switch of the app's screens (styled by the theme).
 */
public class ThemedSwitch extends Switch {

    /**
     * For switches built in code.
     */
    public ThemedSwitch(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation.
     */
    public ThemedSwitch(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
