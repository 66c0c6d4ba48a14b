package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.JsonParcels;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The ten-day forecast (forecast/ten_days.json): today's entry and the week. It travels between
 * screens as a Parcelable holding its JSON form.
 */
public class ForecastItem implements Parcelable {

    @SerializedName("today")
    private List<Day> today;
    @SerializedName("week")
    private List<Day> week;

    /**
     * Gson builds the object through this constructor, then fills the fields from the JSON.
     */
    public ForecastItem() {
    }

    public List<Day> getToday() {
        return today;
    }

    public List<Day> getWeek() {
        return week;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        JsonParcels.write(dest, this);
    }

    /**
     * Android looks this creator up by the name CREATOR, so it must stay public static final.
     */
    public static final Creator<ForecastItem> CREATOR = JsonParcels.creator(ForecastItem.class);
}
