/*
 * Picks one of four service calls from the payment solution string. Points, Stripe and invoice
 * each have their own call, and every other value goes to a generic process-order call as form
 * fields. A session token derived from the device is worked out once in the constructor and sent
 * with each branch.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.PaymentSolution;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

import java.util.HashMap;
import java.util.Map;

/**
 * Turns the cart into an order paid by the payment method: with points, with a Stripe card token,
 * by an invoice requested, or else (cash, card on delivery or by phone) paid outside the app.
 */
public class TakeAwayPurchaseRequest extends BaseRetrofitRequest<ErrorResponse> {

    private final long gadgetId;
    private final String paymentSolution;
    private final String stripeToken;
    private final String sessionToken;

    public TakeAwayPurchaseRequest(Context context, long gadgetId, String paymentSolution, String stripeToken) {
        this.gadgetId = gadgetId;
        this.paymentSolution = paymentSolution;
        this.stripeToken = stripeToken;
        // Null when no Context is given; the default branch then leaves api_session_token out of
        // its fields, while the other three branches pass the null on.
        sessionToken = context == null ? null : AndroidIdDeviceParameter.generateAndroidId(context);
    }

    @Override
    public ErrorResponse loadDataFromNetwork() {
        // A switch on a String throws NullPointerException when paymentSolution is null, so
        // callers must supply one.
        switch (paymentSolution) {
            case PaymentSolution.POINTS:
                return getService().takeAwayPointsPurchase(gadgetId, sessionToken);
            case PaymentSolution.STRIPE:
                // Only this branch reads stripeToken, so it may be null for the other payment
                // solutions.
                return getService().takeAwayStripePurchase(gadgetId, stripeToken, sessionToken);
            case PaymentSolution.INVOICE:
                return getService().takeAwayRequestInvoice(gadgetId, sessionToken);
            default:
                // For any solution other than the three constants, the map holds payment_solution
                // set to that value, plus api_session_token when a Context was given; no other
                // fields are sent.
                Map<String, String> fields = new HashMap<>();
                fields.put("payment_solution", paymentSolution);
                if (sessionToken != null) {
                    fields.put("api_session_token", sessionToken);
                }
                return getService().takeAwayProcessOrder(gadgetId, fields);
        }
    }
}
