package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * A rise time and a set time; either may be null (the moon may not rise or set on a day).
 */
public class RiseSet {

    @SerializedName("rise")
    private String rise;
    @SerializedName("set")
    private String set;

    /**
     * Null when the JSON has no rise; check for null before showing or parsing the time.
     */
    public String getRise() {
        return rise;
    }

    public String getSet() {
        return set;
    }
}
