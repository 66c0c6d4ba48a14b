/*
 * Adapts generic request callbacks to an ErrorRequestListener. Failures are sorted into three
 * cases: no network, HTTP errors with a status and parsed body, and any other error reported with
 * status 0 and the throwable's message.
 */
package com.lannoren.appmakerstorenative.data.network

import com.lannoren.appmakerstorenative.data.entity.ErrorResponse
import retrofit.RetrofitError

/**
 * General proxy request listener, that calls mListener
 *
 * @param mListener listener, that listen Retrofit call
 */
class ProxyRequestListener<T>(private val mListener: ErrorRequestListener<T>?) : RequestListener<T>() {

    override fun onRequestFailure(throwable: Throwable) {
        // With no listener, failures are dropped silently; success is likewise skipped by the safe
        // call below.
        mListener ?: return
        try {
            if (throwable is RetrofitError) {
                if (throwable.kind == RetrofitError.Kind.NETWORK) {
                    mListener.onNoNetwork()
                } else {
                    val errorResponse = ErrorResponse.getFromRetrofitError(throwable)
                    mListener.onRequestFailure(throwable.response.status, errorResponse)
                }
            } else {
                mListener.onRequestFailure(0, ErrorResponse(throwable.localizedMessage))
            }
        } catch (e: NullPointerException) {
            mListener.onRequestFailure(0, ErrorResponse(throwable.localizedMessage))
        }

    }

    override fun onRequestSuccess(result: T?) {
        mListener?.onRequestSuccess(result)
    }
}
