/*
 * Keeps the new password, the code and the phone number. Only when loadDataFromNetwork runs does
 * it build a JSON object with them under the keys password, code and phone, and post it through
 * resetPassword.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.google.gson.JsonObject;

/**
 * Sets a new password for the phone's account with the code the server sent by SMS.
 */
public class ResetPasswordRequest extends BaseRetrofitRequest<Void> {

    private String password;
    private String code;
    private String phone;

    public ResetPasswordRequest(String password, String code, String phone) {
        this.password = password;
        this.code = code;
        this.phone = phone;
    }

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // A fresh body is built on each call, so running the request again sends the same three
        // fields; Gson's addProperty stores a null value as JSON null rather than leaving the key
        // out.
        JsonObject body = new JsonObject();
        body.addProperty("password", password);
        body.addProperty("code", code);
        body.addProperty("phone", phone);
        return getService().resetPassword(body);
    }
}
