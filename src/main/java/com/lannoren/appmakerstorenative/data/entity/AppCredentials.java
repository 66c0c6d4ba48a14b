package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * The app's third-party credentials (credentials.json); the latest copy is kept in memory.
 */
public class AppCredentials {

    /**
     * Replaced whole by update, so a reader may still hold an older instance.
     */
    private static AppCredentials sInstance;

    /**
     * Filled only by Gson from credentials.json, as there are no setters.
     */
    @SerializedName("facebook_app_id")
    private String facebookAppId;
    @SerializedName("stripe_publishable_key")
    private String stripePublishableKey;

    /**
     * Null puts getInstance back to its unloaded state.
     */
    public static synchronized void update(AppCredentials credentials) {
        sInstance = credentials;
    }

    /**
     * Null until credentials have been loaded.
     */
    public static synchronized AppCredentials getInstance() {
        return sInstance;
    }

    public String getFacebookAppId() {
        return facebookAppId;
    }

    public String getStripePublishableKey() {
        return stripePublishableKey;
    }
}
