/*
 * Realm model of an order discount that can also travel in an Android Parcel; only id and percent
 * are written and read, and in that order.
 */
package com.lannoren.appmakerstorenative.data.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * An extra discount a take-away gadget offers on the whole order, in percent.
 */
public class Discount extends RealmObject implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("percent")
    private float percent;

    public Discount() {
    }

    public long getId() {
        return id;
    }

    public float getPercent() {
        return percent;
    }

    /**
     * The label shown for the discount, e.g. "10%" or "12.5%".
     */
    @Override
    public String toString() {
        // At most two decimals, trailing zeros dropped, and US symbols so the separator is always
        // a dot: 12.5 gives "12.5%", 10.0 gives "10%", and 33.333 gives "33.33%".
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(getPercent()) + "%";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The order must match the Parcel constructor, which reads the long id first and then the
        // float percent.
        dest.writeLong(getId());
        dest.writeFloat(getPercent());
    }

    protected Discount(Parcel in) {
        // Sets the fields directly, so the result is a plain object not managed by any Realm.
        this.id = in.readLong();
        this.percent = in.readFloat();
    }

    public static final Creator<Discount> CREATOR = new Creator<Discount>() {
        @Override
        public Discount createFromParcel(Parcel source) {
            return new Discount(source);
        }

        @Override
        public Discount[] newArray(int size) {
            return new Discount[size];
        }
    };
}
