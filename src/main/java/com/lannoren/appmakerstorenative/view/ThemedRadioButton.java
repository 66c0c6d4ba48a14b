package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.widget.RadioButton;

/**
 * A radio button of the app's screens (styled by the theme).
 */
public class ThemedRadioButton extends RadioButton {

    /**
     * Only this constructor exists, so the radio button can be built in code but not inflated.
     */
    public ThemedRadioButton(Context context) {
        super(context);
    }
}
