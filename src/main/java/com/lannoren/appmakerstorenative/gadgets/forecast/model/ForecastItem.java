package com.lannoren.appmakerstorenative.gadgets.forecast.model;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;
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
        dest.writeString(new Gson().toJson(this));
    }

    public static final Creator<ForecastItem> CREATOR = new Creator<ForecastItem>() {
        @Override
        public ForecastItem createFromParcel(Parcel source) {
            return new Gson().fromJson(source.readString(), ForecastItem.class);
        }

        @Override
        public ForecastItem[] newArray(int size) {
            return new ForecastItem[size];
        }
    };
}
