package com.lannoren.appmakerstorenative.data.network;

/**
 * Listens to a request run by {@link AppSpiceManager}; the failure is the request's own exception
 * (a RetrofitError for HTTP and network failures).
 */
public abstract class RequestListener<T> {

    /**
     * Gets the cause RoboSpice wrapped, or the SpiceException itself when there is none.
     */
    public abstract void onRequestFailure(Throwable throwable);

    public abstract void onRequestSuccess(T result);
}
