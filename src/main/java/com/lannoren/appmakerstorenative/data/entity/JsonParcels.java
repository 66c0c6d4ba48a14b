/*
 * Turns any Gson-mappable model into a one-string parcel and back, so Parcelable classes can share
 * their writeToParcel and CREATOR code.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.Gson;

import java.lang.reflect.Array;

/**
 * Parcels a model as its JSON, the form the backend sends it in.
 */
public final class JsonParcels {

    /**
     * One shared instance serves every write and every creator.
     */
    private static final Gson GSON = new Gson();

    private JsonParcels() {
    }

    public static void write(Parcel dest, Object model) {
        dest.writeString(GSON.toJson(model));
    }

    public static <T> Parcelable.Creator<T> creator(final Class<T> type) {
        return new Parcelable.Creator<T>() {
            @Override
            public T createFromParcel(Parcel source) {
                return GSON.fromJson(source.readString(), type);
            }

            @SuppressWarnings("unchecked")
            @Override
            public T[] newArray(int size) {
                // Array.newInstance builds an array of the runtime type, so the unchecked cast to
                // T[] holds.
                return (T[]) Array.newInstance(type, size);
            }
        };
    }
}
