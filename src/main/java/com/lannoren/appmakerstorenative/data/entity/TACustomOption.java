/*
 * Carries a chosen take-away option name and its price, parceled field by field rather than
 * through JsonParcels.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

/**
 * A drop-down option chosen for a take-away order, with its extra price.
 */
public class TACustomOption implements Parcelable {

    @SerializedName("option_name")
    public String optionName;
    @SerializedName("price")
    public double price;

    /**
     * Leaves the name null and the price 0 for Gson or callers to fill.
     */
    public TACustomOption() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The parcel order, name then price, must match the reading constructor below.
        dest.writeString(this.optionName);
        dest.writeDouble(this.price);
    }

    /**
     * Reads in the same order writeToParcel wrote; changing one side alone garbles both values.
     */
    protected TACustomOption(Parcel in) {
        this.optionName = in.readString();
        this.price = in.readDouble();
    }

    public static final Creator<TACustomOption> CREATOR = new Creator<TACustomOption>() {
        @Override
        public TACustomOption createFromParcel(Parcel source) {
            return new TACustomOption(source);
        }

        @Override
        public TACustomOption[] newArray(int size) {
            return new TACustomOption[size];
        }
    };
}
