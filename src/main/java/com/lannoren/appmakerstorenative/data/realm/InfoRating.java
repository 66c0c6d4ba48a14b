/*
 * Holds one rating as Gson parses it and Realm stores it: who rated, their comment, when, and the
 * score.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A user's rating of an information item; createdAt is in epoch seconds.
 */
public class InfoRating extends RealmObject {

    @SerializedName("name")
    private String name;
    @SerializedName("comment")
    private String comment;
    /**
     * Multiply by 1000 before passing it to APIs that take milliseconds, such as java.util.Date.
     */
    @SerializedName("created_at")
    private long createdAt;
    /**
     * Stored as sent; no range is checked here.
     */
    @SerializedName("rate")
    private int rate;

    public InfoRating() {
    }

    public String getName() {
        return name;
    }

    public String getComment() {
        return comment;
    }

    public long getCreatedAt() {
        return createdAt;
    }

    public int getRate() {
        return rate;
    }
}
