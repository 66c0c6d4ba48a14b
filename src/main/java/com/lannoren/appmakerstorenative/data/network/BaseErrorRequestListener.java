/*
 * The default ErrorRequestListener for screens. Each failure branch shows one error toast and then
 * calls onRequestFinished(false), and success calls onRequestFinished(true). A subclass overrides
 * that single hook to react to the outcome, and the error display stays here.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.app.Activity;
import android.support.annotation.Nullable;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.utils.Toaster;

/**
 * Shows a failed request's error to the user; {@link #onRequestFinished(boolean)} follows every
 * outcome.
 */
public class BaseErrorRequestListener<T> implements ErrorRequestListener<T> {

    /**
     * May be null; it is handed to Toaster unchanged.
     */
    @Nullable
    private final Activity mActivity;

    public BaseErrorRequestListener(@Nullable Activity activity) {
        mActivity = activity;
    }

    @Override
    public void onRequestSuccess(T result) {
        onRequestFinished(true);
    }

    @Override
    public void onRequestFailure(int code, ErrorResponse response) {
        // The server's own error message is preferred. A null body, or a body without an error
        // object, falls back to the generic request-error text.
        if (response != null && response.error != null) {
            Toaster.showError(mActivity, response.error.message);
        } else {
            Toaster.showError(mActivity, R.string.error_request_error);
        }
        onRequestFinished(false);
    }

    @Override
    public void onNoNetwork() {
        Toaster.showError(mActivity, R.string.error_no_connection);
        onRequestFinished(false);
    }

    /**
     * Empty by default, so a subclass that overrides nothing only shows the errors.
     */
    public void onRequestFinished(boolean isSuccess) {
    }
}
