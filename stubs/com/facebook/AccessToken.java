/*
 * Stand-in for the Facebook SDK (com.facebook): the signed-in Facebook account's id and token;
 * changes of the current token reach the started AccessTokenTrackers on the main thread.
 */
package com.facebook;

import android.os.Handler;
import android.os.Looper;

public final class AccessToken {

    private static AccessToken sCurrent;

    private final String mUserId;
    private final String mToken;

    public AccessToken(String token, String userId) {
        mToken = token;
        mUserId = userId;
    }

    public static synchronized AccessToken getCurrentAccessToken() {
        return sCurrent;
    }

    public static void setCurrentAccessToken(final AccessToken token) {
        final AccessToken old;
        synchronized (AccessToken.class) {
            old = sCurrent;
            sCurrent = token;
        }
        // Posts even when the token is unchanged, unlike the SDK, which notifies only on a change.
        new Handler(Looper.getMainLooper()).post(() -> AccessTokenTracker.notifyChanged(old, token));
    }

    public String getUserId() {
        return mUserId;
    }

    public String getToken() {
        return mToken;
    }
}
