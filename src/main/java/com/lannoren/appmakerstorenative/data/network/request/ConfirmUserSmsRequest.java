package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.google.gson.JsonObject;

/**
 * Confirms the signed-in user's phone with the code the server sent by SMS.
 */
public class ConfirmUserSmsRequest extends BaseRetrofitRequest<Void> {

    private String code;

    public ConfirmUserSmsRequest(String code) {
        this.code = code;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // The body is {"code": code}; the result is Void, so success hands listeners null.
        JsonObject body = new JsonObject();
        body.addProperty("code", code);
        return getService().confirmUserSms(body);
    }
}
