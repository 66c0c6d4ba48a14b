package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.widget.CheckBox;

/**
 * A check box of the app's screens (styled by the theme).
 */
public class ThemedCheckBox extends CheckBox {

    /**
     * Only this constructor exists, so the check box can be built in code but not inflated.
     */
    public ThemedCheckBox(Context context) {
        super(context);
    }
}
