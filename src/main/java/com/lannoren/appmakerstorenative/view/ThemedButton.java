package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.support.v7.widget.AppCompatButton;
import android.util.AttributeSet;

import com.lannoren.appmakerstorenative.MainActivity;
import com.lannoren.appmakerstorenative.utils.AppThemeUtils;

/**
 * A button in the app's colours: the rounded button background and the text colour that contrasts
 * with it.
 */
public class ThemedButton extends AppCompatButton {

    public ThemedButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(AppThemeUtils.INSTANCE.getRoundedButtonDrawable(context));
        setTextColor(AppThemeUtils.INSTANCE.getInverseTextColor(context instanceof MainActivity));
    }
}
