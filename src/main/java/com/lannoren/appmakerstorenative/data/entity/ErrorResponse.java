package com.lannoren.appmakerstorenative.data.entity;

import android.app.Activity;
import android.app.AlertDialog;
import android.text.TextUtils;

import com.google.gson.annotations.SerializedName;

import java.util.List;

import retrofit.RetrofitError;

/**
 * The backend's error body, {"error": {"message": "...", "errors": ["..."]}, "token": "..."}.
 */
public class ErrorResponse {

    @SerializedName("error")
    public Error error;
    @SerializedName("token")
    public String token;

    public ErrorResponse() {
    }

    /**
     * A body that holds only a message, with no field errors and no token.
     */
    public ErrorResponse(String message) {
        error = new Error(message);
    }

    /**
     * The parsed error body, or the error's own message when the body is missing or is not an
     * error object.
     */
    public static ErrorResponse getFromRetrofitError(RetrofitError retrofitError) {
        ErrorResponse response = null;
        try {
            // getBodyAs throws on a body Gson can't read; that case falls through to the
            // RetrofitError's own message.
            response = (ErrorResponse) retrofitError.getBodyAs(ErrorResponse.class);
        } catch (RuntimeException e) {
            // unparseable body
        }
        // With no usable body the error's own message is wrapped, so callers always get a non-null
        // error.
        if (response == null) {
            return new ErrorResponse(retrofitError.getMessage());
        }
        // A body without an error object, e.g. {"token": "..."}, keeps its token and gains the
        // fallback message.
        if (response.error == null) {
            response.error = new Error(retrofitError.getMessage());
        }
        return response;
    }

    public Error getError() {
        return error;
    }

    public String getToken() {
        return token;
    }

    /**
     * Shows the message and every field error, one per line, in an alert dialog.
     */
    public void showMultilineError(Activity activity) {
        // A finishing activity can't host a dialog, so nothing is shown then, nor when there is no
        // error.
        if (activity == null || activity.isFinishing() || error == null) {
            return;
        }
        new AlertDialog.Builder(activity)
                .setMessage(error.getMultilineMessage())
                .setPositiveButton(android.R.string.ok, null)
                .show();
    }

    /**
     * The error object: a message and optional field errors.
     */
    public static class Error {

        @SerializedName("message")
        public String message;
        @SerializedName("errors")
        public List<String> errors;

        public Error() {
        }

        public Error(String message) {
            this.message = message;
        }

        public String getMessage() {
            return message;
        }

        public String getMultilineMessage() {
            StringBuilder sb = new StringBuilder();
            // An empty message is skipped, so the text never starts with a blank line.
            if (!TextUtils.isEmpty(message)) {
                sb.append(message);
            }
            if (errors != null) {
                for (String line : errors) {
                    // A separator only between entries: "Invalid" with ["a", "b"] gives
                    // "Invalid\na\nb"; no message gives "a\nb".
                    if (sb.length() > 0) {
                        sb.append('\n');
                    }
                    sb.append(line);
                }
            }
            return sb.toString();
        }
    }
}
