package com.lannoren.appmakerstorenative.data.entity;

import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * One guest entry of an event: who asked to attend and the answer.
 */
public class EventsCheckGuestStatusResponse {

    /**
     * Id of the guest entry.
     */
    @SerializedName("id")
    private long id;
    @SerializedName("email")
    private String email;
    /**
     * Kept as the raw string the server sends.
     */
    @SerializedName("status")
    private String status;
    @SerializedName("message")
    private String message;
    /**
     * Mapped from is_i; when the key is missing the boolean stays false.
     */
    @SerializedName("is_i")
    private boolean isI;
    /**
     * Like isI, false when the key is missing.
     */
    @SerializedName("is_invited")
    private boolean isInvited;
    /**
     * Null when the JSON carries no photo.
     */
    @SerializedName("photo")
    private Photo photo;

    public long getId() {
        return id;
    }

    public String getEmail() {
        return email;
    }

    public String getStatus() {
        return status;
    }

    public String getMessage() {
        return message;
    }

    /**
     * True for the entry of the current user.
     */
    public boolean isI() {
        return isI;
    }

    public boolean isInvited() {
        return isInvited;
    }

    public Photo getPhoto() {
        return photo;
    }

    /**
     * The check_status response: a plain array of entries.
     */
    public static class EventsCheckGuestStatusResponseList extends ArrayList<EventsCheckGuestStatusResponse> {
    }
}
