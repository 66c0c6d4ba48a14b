/*
 * Stand-in for Stripe's Android SDK (com.stripe.android.model): the card typed in.
 */
package com.stripe.android.model;

public class Card {

    private final String mNumber;

    public Card(String number) {
        mNumber = number;
    }

    /** A card number of 12 to 19 digits that passes the Luhn check. */
    public boolean validateCard() {
        // Number only; the real one checks expiry too.
        if (!mNumber.matches("\\d{12,19}")) {
            return false;
        }
        int sum = 0;
        for (int i = 0; i < mNumber.length(); i++) {
            int digit = mNumber.charAt(mNumber.length() - 1 - i) - '0';
            if (i % 2 == 1) {
                digit = digit * 2 > 9 ? digit * 2 - 9 : digit * 2;
            }
            sum += digit;
        }
        return sum % 10 == 0;
    }
}
