package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The forecast of one day: sun and moon times, the moon phase, the forecast at several times of
 * the day and the tides.
 */
public class Day {

    @SerializedName("day_name")
    private String dayName;
    @SerializedName("date")
    private String date;
    @SerializedName("moon_phase")
    private String moonPhase;
    @SerializedName("sunrise")
    private Sunrise sunrise;
    /**
     * Several entries per day, one for each time of day. Null if absent from the JSON.
     */
    @SerializedName("details")
    private List<Details> details;
    @SerializedName("tides")
    private List<Tide> tides;

    public String getDayName() {
        return dayName;
    }

    public String getDate() {
        return date;
    }

    /**
     * Names the moon icon, ic_forecast_&lt;moonPhase&gt;.
     */
    public String getMoonPhase() {
        // The value becomes part of a drawable name, so it must match an existing ic_forecast_
        // icon.
        return moonPhase;
    }

    public Sunrise getSunrise() {
        return sunrise;
    }

    public List<Details> getDetails() {
        return details;
    }

    public List<Tide> getTides() {
        return tides;
    }
}
