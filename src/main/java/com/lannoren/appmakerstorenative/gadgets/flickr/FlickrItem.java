/*
 * A photo record stored in Realm that can also be passed between screens inside a Parcel. The
 * five-argument constructor fills every field, and the four-argument one leaves the small image
 * URL null. writeToParcel and the Parcel constructor must handle the same fields in the same
 * order: parentId as a long first, then four strings.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.os.Parcel;
import android.os.Parcelable;

import io.realm.RealmObject;

/**
 * A photo fetched from Flickr, cached by the app per gadget item (parentId): its title, image
 * URLs (a smaller one for photosets only) and the owner's name.
 */
public class FlickrItem extends RealmObject implements Parcelable {

    private long parentId;
    private String title;
    private String urlImage;
    private String urlSmallImage;
    private String name;

    /**
     * Realm needs a public no-argument constructor to create its managed instances.
     */
    public FlickrItem() {
    }

    public FlickrItem(long parentId, String title, String urlImage, String name) {
        this(parentId, title, urlImage, null, name);
    }

    public FlickrItem(long parentId, String title, String urlImage, String urlSmallImage, String name) {
        this.parentId = parentId;
        this.title = title;
        this.urlImage = urlImage;
        this.urlSmallImage = urlSmallImage;
        this.name = name;
    }

    public long getParentId() {
        return parentId;
    }

    public String getTitle() {
        return title;
    }

    public String getUrlImage() {
        return urlImage;
    }

    public String getUrlSmallImage() {
        return urlSmallImage;
    }

    public String getName() {
        return name;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Reads go through the getters, not the fields, because a managed Realm object keeps its
        // data in the database rather than in these fields.
        dest.writeLong(getParentId());
        dest.writeString(getTitle());
        dest.writeString(getUrlImage());
        dest.writeString(getUrlSmallImage());
        dest.writeString(getName());
    }

    /**
     * Builds an unmanaged copy. readString returns null wherever null was written, so a missing
     * small image URL stays null after the round trip.
     */
    protected FlickrItem(Parcel in) {
        this.parentId = in.readLong();
        this.title = in.readString();
        this.urlImage = in.readString();
        this.urlSmallImage = in.readString();
        this.name = in.readString();
    }

    public static final Creator<FlickrItem> CREATOR = new Creator<FlickrItem>() {
        @Override
        public FlickrItem createFromParcel(Parcel source) {
            return new FlickrItem(source);
        }

        @Override
        public FlickrItem[] newArray(int size) {
            return new FlickrItem[size];
        }
    };
}
