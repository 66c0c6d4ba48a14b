package com.lannoren.appmakerstorenative.gadgets.program;

import android.view.View;

import com.lannoren.appmakerstorenative.data.entity.program.FormElement;
import com.lannoren.appmakerstorenative.data.entity.program.Value;

/**
 * One field of a step form on the screen: its element, its row, and the values a row keeps besides
 * its views (an image field's saved link, an alert's confirmation).
 */
public class FormItem {

    private final FormElement mFormElement;
    /**
     * This is null until the row has been built.
     */
    private View mView;
    /**
     * This is the image link saved earlier. It is sent when no new file has been picked.
     */
    private String mImageLink;
    /**
     * For an alert this holds its confirmation, a Value with the element's id. Null means not yet
     * confirmed.
     */
    private Value mCalendarData;

    public FormItem(FormElement formElement) {
        mFormElement = formElement;
    }

    public FormElement getFormElement() {
        return mFormElement;
    }

    public View getView() {
        return mView;
    }

    public void setView(View view) {
        mView = view;
    }

    public String getImageLink() {
        return mImageLink;
    }

    public void setImageLink(String imageLink) {
        mImageLink = imageLink;
    }

    public Value getCalendarData() {
        return mCalendarData;
    }

    public void setCalendarData(Value calendarData) {
        mCalendarData = calendarData;
    }
}
