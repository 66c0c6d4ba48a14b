package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * The rise and set times of the sun and of the moon on one day.
 */
public class Sunrise {

    @SerializedName("sun")
    private RiseSet sun;
    @SerializedName("moon")
    private RiseSet moon;

    /**
     * Null when the JSON lacks the key, because Gson leaves missing fields null.
     */
    public RiseSet getSun() {
        return sun;
    }

    public RiseSet getMoon() {
        return moon;
    }
}
