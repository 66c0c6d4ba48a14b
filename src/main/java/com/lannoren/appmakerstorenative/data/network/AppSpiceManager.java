package com.lannoren.appmakerstorenative.data.network;

import com.octo.android.robospice.SpiceManager;
import com.octo.android.robospice.persistence.DurationInMillis;
import com.octo.android.robospice.persistence.exception.SpiceException;
import com.octo.android.robospice.request.CachedSpiceRequest;

/**
 * Runs the app's requests in {@link AppSpiceService} and hands the outcome to the app's listeners
 * on the main thread.
 */
public class AppSpiceManager extends SpiceManager {

    public AppSpiceManager() {
        super(AppSpiceService.class);
    }

    /**
     * Each run is wrapped in a fresh Call, so the same request object can run twice and every
     * listener gets its own result.
     */
    public <T> void execute(BaseRetrofitRequest<T> request, final RequestListener<T> listener) {
        super.execute(new Call<>(request), new com.octo.android.robospice.request.listener.RequestListener<T>() {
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

    /**
     * ProxyRequestListener adapts this listener to the Throwable callbacks above.
     */
    public <T> void execute(BaseRetrofitRequest<T> request, ErrorRequestListener<T> listener) {
        execute(request, new ProxyRequestListener<>(listener));
    }

    /**
     * One call of a request. RoboSpice takes two requests with the same result type and cache key
     * for the same one, and the app's requests set neither: each call is told apart by itself.
     */
    private static class Call<T> extends CachedSpiceRequest<T> {

        Call(BaseRetrofitRequest<T> request) {
            // With a null cache key and ALWAYS_EXPIRED, a result is never served from RoboSpice's
            // cache.
            super(request, null, DurationInMillis.ALWAYS_EXPIRED);
        }

        /**
         * Identity equality keeps RoboSpice from merging this call with a pending one that looks
         * the same.
         */
        @Override
        public boolean equals(Object other) {
            return this == other;
        }

        @Override
        public int hashCode() {
            return System.identityHashCode(this);
        }
    }
}
