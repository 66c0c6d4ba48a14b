package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * The app's Android publishing data (publish_datas/android.json), kept with the app status.
 */
public class AppPublishData extends RealmObject {

    @SerializedName("title")
    private String title;
    @SerializedName("description")
    private String description;

    /**
     * Realm requires this no-argument constructor. Title and description have no setters and are
     * filled only from the JSON.
     */
    public AppPublishData() {
    }

    public String getTitle() {
        return title;
    }

    public String getDescription() {
        return description;
    }
}
