/*
 * Stores one entry of an information gadget in Realm, with tags, contacts and ratings as linked
 * lists, and passes it between screens as a Parcelable through JsonParcels. Categories and
 * articles share this class: isCategory tells them apart and parentId ties an article to its
 * category. getTagsFromList flattens the tag list for display, and deleteCascade removes the three
 * lists before the entry.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import android.os.Parcel;
import android.os.Parcelable;
import android.text.TextUtils;

import com.lannoren.appmakerstorenative.data.entity.JsonParcels;
import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.InfoRating;
import com.lannoren.appmakerstorenative.data.realm.RealmContact;
import com.lannoren.appmakerstorenative.data.realm.RealmString;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * An entry of an information gadget: a category, or an article under its category (parentId)
 * with place, tags, contacts and ratings. Travels between screens as a Parcelable (its JSON).
 */
public class RealmInformationItem extends RealmObject implements RealmItem, Parcelable {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    /**
     * 0 when the JSON has no parent id, since the field is a primitive.
     */
    @SerializedName("parent_id")
    private long parentId;
    @SerializedName("is_category")
    private boolean isCategory;
    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;
    @SerializedName("original_photo")
    private String originalPhoto;
    @SerializedName("address")
    private String address;
    /**
     * Boxed so that a missing coordinate stays null rather than becoming 0. Check it before use,
     * because unboxing null throws.
     */
    @SerializedName("latitude")
    private Double latitude;
    @SerializedName("longitude")
    private Double longitude;
    @SerializedName("tags")
    private RealmList<RealmString> tags;
    @SerializedName("contacts")
    private RealmList<RealmContact> contacts;
    @SerializedName("ratings")
    private RealmList<InfoRating> ratings;

    public RealmInformationItem() {
    }

    public long getId() {
        return id;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    public long getParentId() {
        return parentId;
    }

    public boolean isCategory() {
        return isCategory;
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }

    public String getOriginalPhoto() {
        return originalPhoto;
    }

    public String getAddress() {
        return address;
    }

    public Double getLatitude() {
        return latitude;
    }

    public Double getLongitude() {
        return longitude;
    }

    public RealmList<RealmString> getTags() {
        return tags;
    }

    /**
     * The tags as one text, e.g. "food, drinks"; empty when there are none.
     */
    public String getTagsFromList() {
        // A null or empty tag list leaves values empty, and join then returns an empty string. A
        // single tag gives that tag with no separator.
        List<String> values = new ArrayList<>();
        if (tags != null) {
            for (RealmString tag : tags) {
                values.add(tag.getValue());
            }
        }
        return TextUtils.join(", ", values);
    }

    public RealmList<RealmContact> getContacts() {
        return contacts;
    }

    public RealmList<InfoRating> getRatings() {
        return ratings;
    }

    @Override
    public void deleteCascade() {
        // RealmItem.delete copies each list before deleting its members, so the removals can't
        // disturb the iteration. The entry itself goes last, while its lists are still readable.
        RealmItem.delete(tags);
        RealmItem.delete(contacts);
        RealmItem.delete(ratings);
        deleteFromRealm();
    }

    @Override
    public int describeContents() {
        // No file descriptors are written, so no flags are reported.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The whole entry goes into the parcel through JsonParcels, and CREATOR reads it back
        // through the same helper, so both sides must stay paired.
        JsonParcels.write(dest, this);
    }

    public static final Creator<RealmInformationItem> CREATOR = JsonParcels.creator(RealmInformationItem.class);
}
