/*
 * Stores one feed entry in Realm, keyed by id, and lets it pass between Android components as a
 * Parcelable. writeToParcel and the Parcel constructor must handle the same ten values in the same
 * order. CREATOR is how Android rebuilds an instance from the parcel.
 */
package com.lannoren.appmakerstorenative.data.realm;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An entry of a news, blog or podcast feed; favorite is kept by the app.
 */
public class RssItem extends RealmObject implements Parcelable {

    /**
     * Primary key: one row per id, so an entry with a repeated id replaces the stored one on
     * insert-or-update.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("link")
    private String link;
    @SerializedName("url_image")
    private String urlImage;
    @SerializedName("content")
    private String content;
    @SerializedName("description")
    private String description;
    @SerializedName("url")
    private String url;
    @SerializedName("type")
    private String type;
    @SerializedName("pub_date_millis")
    private long pubDateMillis;
    private boolean favorite;

    public RssItem() {
    }

    public long getId() {
        return id;
    }

    public String getTitle() {
        return title;
    }

    public String getLink() {
        return link;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getContent() {
        return content;
    }

    public String getDescription() {
        return description;
    }

    public String getUrl() {
        return url;
    }

    public String getType() {
        return type;
    }

    public long getPubDateMillis() {
        return pubDateMillis;
    }

    public boolean isFavorite() {
        return favorite;
    }

    public void setFavorite(boolean favorite) {
        this.favorite = favorite;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Writes through the getters because on a managed Realm object the values come from its
        // accessors, not its fields. The order here must match the reading constructor exactly.
        dest.writeLong(getId());
        dest.writeString(getTitle());
        dest.writeString(getLink());
        dest.writeString(getUrlImage());
        dest.writeString(getContent());
        dest.writeString(getDescription());
        dest.writeString(getUrl());
        dest.writeString(getType());
        dest.writeLong(getPubDateMillis());
        // favorite is written as one byte: 1 for true, 0 for false.
        dest.writeByte(isFavorite() ? (byte) 1 : (byte) 0);
    }

    /**
     * Reads the values back in the order writeToParcel wrote them; the result is a new unmanaged
     * object, not linked to any stored row.
     */
    protected RssItem(Parcel in) {
        this.id = in.readLong();
        this.title = in.readString();
        this.link = in.readString();
        this.urlImage = in.readString();
        this.content = in.readString();
        this.description = in.readString();
        this.url = in.readString();
        this.type = in.readString();
        this.pubDateMillis = in.readLong();
        // Any non-zero byte counts as true.
        this.favorite = in.readByte() != 0;
    }

    /**
     * Parcelable requires a static field with this name, which Android uses to rebuild RssItem
     * objects and arrays from a Parcel.
     */
    public static final Creator<RssItem> CREATOR = new Creator<RssItem>() {
        @Override
        public RssItem createFromParcel(Parcel source) {
            return new RssItem(source);
        }

        @Override
        public RssItem[] newArray(int size) {
            return new RssItem[size];
        }
    };
}
