/*
 * Stand-in for Stripe's Android SDK (com.stripe.android), a billing service that cannot be
 * reached here: a card is never charged and no token is made, so every payment answers unpaid.
 * Only a test's own call (setTestToken) makes the next token request answer a token.
 */
package com.stripe.android;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.stripe.android.model.Card;
import com.stripe.android.model.Token;

public class Stripe {

    private static String sTestTokenId;

    /**
     * The key is ignored here; the real SDK throws on an empty or secret key.
     */
    public Stripe(Context context, String publishableKey) {
    }

    /** For tests only: the next token request answers a token with this id. */
    public static synchronized void setTestToken(String tokenId) {
        sTestTokenId = tokenId;
    }

    private static synchronized String takeTestToken() {
        String id = sTestTokenId;
        sTestTokenId = null;
        return id;
    }

    /** Answers on the main thread, like the SDK: the test's token, or else an error (unpaid). */
    public void createToken(Card card, final TokenCallback callback) {
        final String id = takeTestToken();
        new Handler(Looper.getMainLooper()).post(() -> {
            if (id == null) {
                callback.onError(new Exception("Card payments are not available"));
            } else {
                callback.onSuccess(new Token(id));
            }
        });
    }
}
