package com.lannoren.appmakerstorenative.data.entity.program;

import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The access code a participation was opened with: its description, picture and contacts.
 */
public class AccessCode {

    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("photo")
    public Photo photo;
    /**
     * Null when the JSON has no contacts.
     */
    @SerializedName("contacts")
    public List<Contact> contacts;
}
