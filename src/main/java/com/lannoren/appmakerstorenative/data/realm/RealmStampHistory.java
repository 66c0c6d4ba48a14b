package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * One stamp card's run: when it started and last changed (epoch seconds). Issuances of the same
 * run share it.
 */
public class RealmStampHistory extends RealmObject {

    /**
     * The primary key lets issuances share one stored row.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * Both times are epoch seconds; multiply by 1000 for milliseconds, so 1600000000 becomes
     * 1600000000000.
     */
    @SerializedName("start_time")
    private long startTime;
    @SerializedName("updated_at")
    private long updatedAt;

    public RealmStampHistory() {
    }

    public long getId() {
        return id;
    }

    public long getStartTime() {
        return startTime;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }
}
