/*
 * Wraps a prepared RequestAccessModel and sends it through the service's requestAccess call
 * without changing it.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.RequestAccessModel;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Asks for access to the protected app, with the captcha answer.
 */
public class RequestAccessToAppRequest extends BaseRetrofitRequest<ErrorResponse> {

    /**
     * Not final and has no setter here; whatever was given, null included, is passed on as is.
     */
    private RequestAccessModel requestAccessModel;

    public RequestAccessToAppRequest(RequestAccessModel requestAccessModel) {
        this.requestAccessModel = requestAccessModel;
    }

    @Override
    public ErrorResponse loadDataFromNetwork() throws Exception {
        // The answer is typed as ErrorResponse, so callers read the outcome from that object.
        return getService().requestAccess(requestAccessModel);
    }
}
