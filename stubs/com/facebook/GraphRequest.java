/*
 * Stand-in for the Facebook SDK (com.facebook): the Graph API's "me" request answers, on the main
 * thread, with the signed-in account's id only (no profile is known here); without an account it
 * answers null.
 */
package com.facebook;

import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONException;
import org.json.JSONObject;

public class GraphRequest {

    private final AccessToken mAccessToken;
    private final GraphJSONObjectCallback mCallback;

    private GraphRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        mAccessToken = accessToken;
        mCallback = callback;
    }

    public static GraphRequest newMeRequest(AccessToken accessToken, GraphJSONObjectCallback callback) {
        return new GraphRequest(accessToken, callback);
    }

    /**
     * The parameters are ignored, so the answer has only "id" whatever fields are asked.
     */
    public void setParameters(Bundle parameters) {
    }

    public void executeAsync() {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject me = null;
            if (mAccessToken != null) {
                try {
                    me = new JSONObject().put("id", mAccessToken.getUserId());
                } catch (JSONException e) {
                    throw new IllegalStateException(e);
                }
            }
            mCallback.onCompleted(me, new GraphResponse());
        });
    }

    public interface GraphJSONObjectCallback {
        void onCompleted(JSONObject object, GraphResponse response);
    }
}
