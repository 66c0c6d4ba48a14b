/*
 * Stores one person of an employees gadget in Realm with a photo, a QR code image and a list of
 * contacts, all parsed from JSON by Gson. The gadget id comes through setGadgetId, and
 * deleteCascade removes the photo, the QR code and the contacts, then the person.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmContact;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A person of an employees gadget; contact 0 is the email and contact 1 the phone.
 */
public class RealmEmployeesItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    private long gadgetId;
    @SerializedName("name")
    private String name;
    @SerializedName("employee_position")
    private String employeePosition;
    @SerializedName("description")
    private String description;
    /**
     * False when the server omits the key, as with every primitive field here.
     */
    @SerializedName("is_owner")
    private boolean isOwner;
    @SerializedName("photo")
    private Photo photo;
    @SerializedName("qr_code")
    private Photo qrCode;
    @SerializedName("contacts")
    private RealmList<RealmContact> contacts;

    public RealmEmployeesItem() {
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

    public String getEmployeePosition() {
        return employeePosition;
    }

    public String getDescription() {
        return description;
    }

    public boolean isOwner() {
        return isOwner;
    }

    public Photo getPhoto() {
        return photo;
    }

    public Photo getQrCode() {
        return qrCode;
    }

    public RealmList<RealmContact> getContacts() {
        return contacts;
    }

    @Override
    public void deleteCascade() {
        // The linked objects are read and deleted before the person, because a deleted Realm
        // object's fields can't be accessed. RealmItem.delete skips a null photo or QR code.
        RealmItem.delete(photo);
        RealmItem.delete(qrCode);
        RealmItem.delete(contacts);
        deleteFromRealm();
    }
}
