package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * The weather symbol; its number names the icon, ic_forecast_&lt;number&gt;.
 */
public class Symbol {

    @SerializedName("number")
    private String number;

    /**
     * This is text, not a number; it is null when the JSON lacks "number".
     */
    public String getNumber() {
        return number;
    }
}
