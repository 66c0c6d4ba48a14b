/*
 * Stand-in for the Facebook SDK (com.facebook): told of every change of the current AccessToken
 * while tracking (it tracks from its creation, as the SDK's does).
 */
package com.facebook;

import java.util.ArrayList;
import java.util.List;

public abstract class AccessTokenTracker {

    private static final List<AccessTokenTracker> sTracking = new ArrayList<>();

    public AccessTokenTracker() {
        startTracking();
    }

    protected abstract void onCurrentAccessTokenChanged(AccessToken oldAccessToken, AccessToken currentAccessToken);

    public void startTracking() {
        synchronized (sTracking) {
            if (!sTracking.contains(this)) {
                sTracking.add(this);
            }
        }
    }

    public void stopTracking() {
        synchronized (sTracking) {
            sTracking.remove(this);
        }
    }

    static void notifyChanged(AccessToken oldAccessToken, AccessToken currentAccessToken) {
        List<AccessTokenTracker> trackers;
        synchronized (sTracking) {
            trackers = new ArrayList<>(sTracking);
        }
        for (AccessTokenTracker tracker : trackers) {
            tracker.onCurrentAccessTokenChanged(oldAccessToken, currentAccessToken);
        }
    }
}
