package com.lannoren.appmakerstorenative.data.network;

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;

/**
 * Listens to a request with its failures sorted out: no network, or the HTTP status with the
 * server's error body.
 */
public interface ErrorRequestListener<T> {

    void onRequestSuccess(T result);

    /**
     * code is the HTTP status; response can be null.
     */
    void onRequestFailure(int code, ErrorResponse response);

    void onNoNetwork();
}
