package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageButton;

/**
 * An image button of the app's screens (styled by the theme).
 */
public class ThemedImageButton extends ImageButton {

    /**
     * Only the layout constructor exists; the button cannot be built in code.
     */
    public ThemedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
