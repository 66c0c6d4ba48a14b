/*
 * Realm model of a custom field, filled by Gson and passed between Android components as a
 * Parcelable. Only getters are public, so values change only through deserialisation, Realm or the
 * Parcel constructor.
 */
package com.lannoren.appmakerstorenative.data.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A custom field: as configured in the app status (id, title, isObligatory) and as filled in on
 * a user or an order (title, value).
 */
public class EndUserCustomField extends RealmObject implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("value")
    private String value;
    /**
     * A missing is_obligatory key deserialises as false.
     */
    @SerializedName("is_obligatory")
    private boolean isObligatory;

    public EndUserCustomField() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getValue() {
        return value;
    }

    public boolean isObligatory() {
        return isObligatory;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written as long, string, string, byte; the Parcel constructor must read in exactly this
        // order, or every later field shifts.
        dest.writeLong(getId());
        // Parcel strings allow null, so a null title or value comes back as null.
        dest.writeString(getTitle());
        dest.writeString(getValue());
        // Stored as a byte: 1 for true and 0 for false.
        dest.writeByte(isObligatory() ? (byte) 1 : (byte) 0);
    }

    protected EndUserCustomField(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.value = in.readString();
        // Any non-zero byte reads as true, which matches the 1 written for true.
        this.isObligatory = in.readByte() != 0;
    }

    public static final Creator<EndUserCustomField> CREATOR = new Creator<EndUserCustomField>() {
        @Override
        public EndUserCustomField createFromParcel(Parcel source) {
            return new EndUserCustomField(source);
        }

        @Override
        public EndUserCustomField[] newArray(int size) {
            return new EndUserCustomField[size];
        }
    };
}
