/*
 * Stand-in for Stripe's Android SDK (com.stripe.android): the answer to a token request.
 */
package com.stripe.android;

import com.stripe.android.model.Token;

public interface TokenCallback {

    void onError(Exception error);

    void onSuccess(Token token);
}
