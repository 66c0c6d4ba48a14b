package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * A high or low tide: datetime is "yyyy-MM-dd HH:mm", type names the icon, height is in metres.
 */
public class Tide {

    @SerializedName("datetime")
    private String datetime;
    @SerializedName("type")
    private String type;
    @SerializedName("title")
    private String title;
    @SerializedName("height")
    private String height;

    /**
     * Plain text in the form above; parse it with that pattern before comparing times.
     */
    public String getDatetime() {
        return datetime;
    }

    public String getType() {
        return type;
    }

    public String getTitle() {
        return title;
    }

    /**
     * Text such as "1.2"; parse it before any arithmetic.
     */
    public String getHeight() {
        return height;
    }
}
