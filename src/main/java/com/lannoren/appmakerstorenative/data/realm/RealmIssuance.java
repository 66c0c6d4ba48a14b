package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One stamp collected on a stamp card, where it was given, and whether the card was then
 * cleared for its bonus.
 */
public class RealmIssuance extends RealmObject {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("is_cleared")
    private boolean isCleared;
    /**
     * Boxed Double so a missing location stays null rather than 0.0, which is a real point on the
     * map.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    /**
     * A link to a RealmStampHistory row. Its primary key makes issuances of one run resolve to a
     * single stored object.
     */
    @SerializedName("stamp_history")
    private RealmStampHistory stampHistory;

    public RealmIssuance() {
    }

    public long getId() {
        return id;
    }

    public boolean isCleared() {
        return isCleared;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public RealmStampHistory getStampHistory() {
        return stampHistory;
    }
}
