package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.util.AttributeSet;

import com.rengwuxian.materialedittext.MaterialEditText;

/**
 * A text field of the app's forms, with a floating label and validators (styled by the theme).
 */
public class ThemedEditText extends MaterialEditText {

    /**
     * For fields built in code.
     */
    public ThemedEditText(Context context) {
        super(context);
    }

    /**
     * Used by layout inflation.
     */
    public ThemedEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
