/*
 * A Gson model of one forecast time slot, with nested symbol and wind objects. Its fields are
 * filled by reflection from the SerializedName keys.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import com.google.gson.annotations.SerializedName;

/**
 * The forecast at one time of a day; temperature and pressure are numeric strings.
 */
public class Details {

    @SerializedName("time")
    private String time;
    /**
     * Stored as a string, so it must be parsed into a double before it can be passed to
     * ForecastMainFragment.getTemperature.
     */
    @SerializedName("temperature")
    private String temperature;
    @SerializedName("pressure")
    private String pressure;
    @SerializedName("precipitation")
    private String precipitation;
    @SerializedName("symbol")
    private Symbol symbol;
    @SerializedName("wind")
    private Wind wind;

    public String getTime() {
        return time;
    }

    public String getTemperature() {
        return temperature;
    }

    public String getPressure() {
        return pressure;
    }

    public String getPrecipitation() {
        return precipitation;
    }

    public Symbol getSymbol() {
        return symbol;
    }

    public Wind getWind() {
        return wind;
    }
}
