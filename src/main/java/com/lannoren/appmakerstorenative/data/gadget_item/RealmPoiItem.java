/*
 * Stores one point of interest in Realm, parsed from JSON by Gson: a position, a logo, a
 * description, and Facebook, SMS, YouTube, email and call channels plus a QR image, each behind
 * its own is-active flag. The gadget id arrives through setGadgetId, and deleteCascade removes the
 * logo and the QR image before the point.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A point of interest: where it is, its logo and description, and each contact channel with the
 * flag that shows it.
 */
public class RealmPoiItem extends RealmObject implements RealmItem {

    /**
     * Realm primary key, so there is one stored point per id.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * Has no serialized name; setGadgetId fills it to tie the point to its gadget.
     */
    private long gadgetId;
    @SerializedName("name")
    private String name;
    @SerializedName("description")
    private String description;
    @SerializedName("logo")
    private Photo logo;
    /**
     * Primitive, so a missing coordinate reads as 0 rather than null.
     */
    @SerializedName("latitude")
    private double latitude;
    @SerializedName("longitude")
    private double longitude;
    /**
     * Each is-active flag defaults to false when absent, whether or not its paired value is
     * present.
     */
    @SerializedName("facebook_is_active")
    private boolean facebookIsActive;
    @SerializedName("facebook_url")
    private String facebookUrl;
    @SerializedName("sms_is_active")
    private boolean smsIsActive;
    @SerializedName("sms_phone")
    private String smsPhone;
    @SerializedName("youtube_is_active")
    private boolean youtubeIsActive;
    @SerializedName("youtube_url")
    private String youtubeUrl;
    @SerializedName("contact_is_active")
    private boolean contactIsActive;
    /**
     * Paired with contactIsActive rather than with a flag named after email.
     */
    @SerializedName("email")
    private String email;
    @SerializedName("call_is_active")
    private boolean callIsActive;
    @SerializedName("call_phone")
    private String callPhone;
    @SerializedName("qr_is_active")
    private boolean qrIsActive;
    @SerializedName("qr_image")
    private Photo qrImage;

    public RealmPoiItem() {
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

    public String getDescription() {
        return description;
    }

    public Photo getLogo() {
        return logo;
    }

    public double getLatitude() {
        return latitude;
    }

    public double getLongitude() {
        return longitude;
    }

    public boolean isFacebookIsActive() {
        return facebookIsActive;
    }

    public String getFacebookUrl() {
        return facebookUrl;
    }

    public boolean isSmsIsActive() {
        return smsIsActive;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public boolean isYoutubeIsActive() {
        return youtubeIsActive;
    }

    public String getYoutubeUrl() {
        return youtubeUrl;
    }

    public boolean isContactIsActive() {
        return contactIsActive;
    }

    public String getEmail() {
        return email;
    }

    public boolean isCallIsActive() {
        return callIsActive;
    }

    public String getCallPhone() {
        return callPhone;
    }

    public boolean isQrIsActive() {
        return qrIsActive;
    }

    public Photo getQrImage() {
        return qrImage;
    }

    @Override
    public void deleteCascade() {
        // The logo and the QR image are Photo objects held by this point. Both are deleted while
        // the point can still be read, and a null one is skipped.
        RealmItem.delete(logo);
        RealmItem.delete(qrImage);
        deleteFromRealm();
    }
}
