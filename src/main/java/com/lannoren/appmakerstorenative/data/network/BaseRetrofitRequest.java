package com.lannoren.appmakerstorenative.data.network;

import com.octo.android.robospice.request.retrofit.RetrofitSpiceRequest;

/**
 * A request on the app's backend: {@link #loadDataFromNetwork()} runs on the spice service's
 * thread and calls {@link #getService()}.
 */
public abstract class BaseRetrofitRequest<T> extends RetrofitSpiceRequest<T, LannorenApi> {

    public BaseRetrofitRequest() {
        // No result class is given; the LannorenApi type lets RoboSpice hand getService() the API.
        super(null, LannorenApi.class);
    }

    @Override
    public abstract T loadDataFromNetwork() throws Exception;
}
