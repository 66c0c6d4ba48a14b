package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.google.gson.JsonObject;

/**
 * Asks the server to send a password reset: type 0 by email (value is the email), 1 by SMS (value
 * is the phone number).
 */
public class ForgotPasswordRequest extends BaseRetrofitRequest<Void> {

    private int type;
    private String value;

    public ForgotPasswordRequest(int type, String value) {
        this.type = type;
        this.value = value;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        JsonObject body = new JsonObject();
        body.addProperty("type", type);
        // Any type other than 0 is sent as phone. Example: type 1 gives {"type": 1, "phone":
        // value}.
        body.addProperty(type == 0 ? "email" : "phone", value);
        return getService().restorePassword(body);
    }
}
