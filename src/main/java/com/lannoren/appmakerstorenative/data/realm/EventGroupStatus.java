/*
 * Realm model holding one message string from the JSON message key, with no id, primary key or
 * setter.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A status message shown on an event.
 */
public class EventGroupStatus extends RealmObject {

    @SerializedName("message")
    private String message;

    public EventGroupStatus() {
    }

    public String getMessage() {
        return message;
    }
}
