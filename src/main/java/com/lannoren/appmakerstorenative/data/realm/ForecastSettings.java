package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.Realm;
import io.realm.RealmObject;

/**
 * A forecast gadget's settings: its title, the city and where it is, and the temperature unit.
 */
public class ForecastSettings extends RealmObject {

    @SerializedName("title")
    private String title;
    @SerializedName("city")
    private String city;
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    @SerializedName("is_celsius")
    private boolean isCelsius;

    public ForecastSettings() {
    }

    /**
     * The forecast settings of the stored gadget, or empty settings (no title or city, Fahrenheit)
     * when the gadget or its settings are missing; never null.
     */
    public static ForecastSettings getInstance(Realm realm, long gadgetId) {
        RealmGadget gadget = realm.where(RealmGadget.class).equalTo("id", gadgetId).findFirst();
        if (gadget != null && gadget.getSettings() != null
                && gadget.getSettings().getForecastSettings() != null) {
            // Returns the managed object, usable only while this realm is open and on its thread.
            return gadget.getSettings().getForecastSettings();
        }
        // A new, unmanaged object with default values (0.0 latitude and longitude). Nothing set on
        // it is stored.
        return new ForecastSettings();
    }

    public String getTitle() {
        return title;
    }

    public String getCity() {
        return city;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isCelsius() {
        return isCelsius;
    }
}
