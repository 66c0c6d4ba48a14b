package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.support.v7.widget.AppCompatImageButton;
import android.util.AttributeSet;

import com.lannoren.appmakerstorenative.utils.AppThemeUtils;

/**
 * An image button on the app's rounded button background.
 */
public class ThemedImageButton extends AppCompatImageButton {

    public ThemedImageButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setBackground(AppThemeUtils.INSTANCE.getRoundedButtonDrawable(context));
    }
}
