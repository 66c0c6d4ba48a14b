package com.lannoren.appmakerstorenative.data.network;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.exception.SpiceException;

/**
 * Runs the app's requests in {@link AppSpiceService} and hands the outcome to the app's listeners
 * on the main thread.
 */
public class AppSpiceManager extends SpiceManager {

    public AppSpiceManager() {
        super(AppSpiceService.class);
    }

    public <T> void execute(BaseRetrofitRequest<T> request, final RequestListener<T> listener) {
        super.execute(request, new com.octo.android.robospice.request.listener.RequestListener<T>() {
            @Override
            public void onRequestFailure(SpiceException spiceException) {
                // RoboSpice wraps the request's exception; the listeners look at the original.
                Throwable cause = spiceException.getCause();
                listener.onRequestFailure(cause != null ? cause : spiceException);
            }

            @Override
            public void onRequestSuccess(T result) {
                listener.onRequestSuccess(result);
            }
        });
    }

    public <T> void execute(BaseRetrofitRequest<T> request, ErrorRequestListener<T> listener) {
        execute(request, new ProxyRequestListener<>(listener));
    }
}
