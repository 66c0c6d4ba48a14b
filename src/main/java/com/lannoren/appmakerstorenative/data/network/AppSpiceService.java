/*
 * Points the RoboSpice Retrofit service at ApiComponent's endpoint, adapter builder and converter.
 * Requests run in the service are therefore parsed and given the token header in the same way as
 * calls through ApiComponent.api.
 */
package com.lannoren.appmakerstorenative.data.network;

import com.octo.android.robospice.retrofit.RetrofitGsonSpiceService;

import retrofit.RestAdapter;
import retrofit.converter.Converter;

/**
 * The RoboSpice service that runs {@link BaseRetrofitRequest}s on the backend's API.
 */
public class AppSpiceService extends RetrofitGsonSpiceService {

    @Override
    public void onCreate() {
        super.onCreate();
        // Registers the API interface after the base setup, so requests typed on LannorenApi can
        // get it from this service.
        addRetrofitInterface(LannorenApi.class);
    }

    @Override
    protected String getServerUrl() {
        return ApiComponent.Companion.getEndpoint();
    }

    @Override
    protected RestAdapter.Builder createRestAdapterBuilder() {
        return ApiComponent.Companion.restAdapterBuilder();
    }

    @Override
    protected Converter createConverter() {
        return ApiComponent.Companion.getConverter();
    }
}
