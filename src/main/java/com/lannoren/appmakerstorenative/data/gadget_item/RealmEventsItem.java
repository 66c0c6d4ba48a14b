/*
 * Stores one event in Realm with its photo and per-group statuses, parsed from JSON by Gson. The
 * start time arrives in epoch seconds, and getStartAtMillis converts it for code that takes
 * milliseconds. deleteCascade removes the photo and the group statuses before the event.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.EventGroupStatus;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * An event of an events gadget; startAt is in epoch seconds, description is HTML.
 */
public class RealmEventsItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    @SerializedName("name")
    private String name;
    /**
     * Zero when the server sends no start time.
     */
    @SerializedName("start_at")
    private long startAt;
    @SerializedName("description")
    private String description;
    @SerializedName("address")
    private String address;
    @SerializedName("attends_count")
    private int attendsCount;
    @SerializedName("is_auto_approve")
    private boolean isAutoApprove;
    @SerializedName("image_url")
    private String imageUrl;
    @SerializedName("photo")
    private Photo photo;
    /**
     * May be null when absent; RealmItem.delete then skips it.
     */
    @SerializedName("group_statuses")
    private RealmList<EventGroupStatus> groupStatuses;

    public RealmEventsItem() {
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

    public String getName() {
        return name;
    }

    public long getStartAt() {
        return startAt;
    }

    /**
     * Multiplies the seconds by 1000. For example, 1500000000 seconds become 1500000000000
     * milliseconds, which is too large for an int but fits the long result.
     */
    public long getStartAtMillis() {
        return getStartAt() * 1000L;
    }

    public String getDescription() {
        return description;
    }

    public String getAddress() {
        return address;
    }

    public int getAttendsCount() {
        return attendsCount;
    }

    public boolean isAutoApprove() {
        return isAutoApprove;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public Photo getPhoto() {
        return photo;
    }

    public RealmList<EventGroupStatus> getGroupStatuses() {
        return groupStatuses;
    }

    @Override
    public void deleteCascade() {
        // The photo and the statuses are deleted while this event can still be read, because after
        // deleteFromRealm its fields are no longer accessible.
        RealmItem.delete(photo);
        RealmItem.delete(groupStatuses);
        deleteFromRealm();
    }
}
