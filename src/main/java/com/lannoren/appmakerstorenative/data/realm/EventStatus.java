package com.lannoren.appmakerstorenative.data.realm;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * Kept by the app for each event (id = the event's id): whether the user has not seen it yet.
 */
public class EventStatus extends RealmObject {

    /**
     * Holds the event's own id, so each event has at most one status; storing again with that id
     * replaces it.
     */
    @PrimaryKey
    private long id;
    private long gadgetId;
    private boolean isNew;

    public EventStatus() {
    }

    public EventStatus(long id, long gadgetId, boolean isNew) {
        this.id = id;
        this.gadgetId = gadgetId;
        this.isNew = isNew;
    }

    public long getId() {
        return id;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    public boolean isNew() {
        return isNew;
    }

    public void setNew(boolean isNew) {
        this.isNew = isNew;
    }
}
