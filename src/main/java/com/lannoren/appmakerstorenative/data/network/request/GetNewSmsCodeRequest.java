package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.google.gson.JsonObject;

/**
 * Asks the server to send the signed-in user a new phone confirmation code.
 */
public class GetNewSmsCodeRequest extends BaseRetrofitRequest<Void> {

    @Override
    public Void loadDataFromNetwork() throws Exception {
        // An empty JSON object, {}, as the body; the user goes by the token header.
        return getService().requestNewSmsCode(new JsonObject());
    }
}
