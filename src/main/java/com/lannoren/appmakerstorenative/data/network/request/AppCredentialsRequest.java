/*
 * Fetches the app credentials on the spice thread and hands them to AppCredentials.update before
 * returning them. The stored copy is therefore refreshed even when no listener uses the result.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.entity.AppCredentials;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;

/**
 * Loads the app's credentials and keeps them as {@link AppCredentials#getInstance()}.
 */
public class AppCredentialsRequest extends BaseRetrofitRequest<AppCredentials> {

    @Override
    public AppCredentials loadDataFromNetwork() throws Exception {
        AppCredentials credentials = getService().getAppCredentials();
        AppCredentials.update(credentials);
        return credentials;
    }
}
