package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * The wind: its name (e.g. "Light breeze"), speed in m/s and direction.
 */
public class Wind {

    @SerializedName("speed_name")
    private String speedName;
    @SerializedName("speed_mps")
    private String speedMps;
    @SerializedName("direction")
    private String direction;

    public String getSpeedName() {
        return speedName;
    }

    /**
     * Text as sent, such as "3.4"; parse it before any arithmetic or conversion.
     */
    public String getSpeedMps() {
        return speedMps;
    }

    public String getDirection() {
        return direction;
    }
}
