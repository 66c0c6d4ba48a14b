/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.view): the card input, a single field for
 * the card number.
 */
package com.stripe.android.view;

import android.content.Context;
import android.text.InputType;
import android.util.AttributeSet;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.stripe.android.model.Card;

public class CardMultilineWidget extends LinearLayout {

    private final EditText mNumber;

    public CardMultilineWidget(Context context, AttributeSet attrs) {
        super(context, attrs);
        mNumber = new EditText(context);
        mNumber.setHint("Card number");
        mNumber.setInputType(InputType.TYPE_CLASS_NUMBER);
        addView(mNumber, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    /** The card typed in, or null while the number is empty. */
    public Card getCard() {
        String number = mNumber.getText().toString().replace(" ", "");
        // Unchecked here; the real getCard is null unless the input is valid.
        return number.isEmpty() ? null : new Card(number);
    }

    @Override
    public void setEnabled(boolean enabled) {
        super.setEnabled(enabled);
        mNumber.setEnabled(enabled);
    }
}
