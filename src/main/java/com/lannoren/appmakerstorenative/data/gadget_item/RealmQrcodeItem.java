/*
 * Stores one QR code of a QR gadget in Realm, parsed from JSON by Gson: its image, a type, and the
 * content fields for each type, such as link, text, email, phone, or SMS number and text. The
 * gadget id arrives through setGadgetId, and deleteCascade removes the image before the code.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

/**
 * A QR code and what it holds; type is one of "url", "text", "email", "phone" and "sms".
 */
public class RealmQrcodeItem extends RealmObject implements RealmItem {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * Has no serialized name; setGadgetId fills it to tie the code to its gadget.
     */
    private long gadgetId;
    @SerializedName("name")
    private String name;
    @SerializedName("image")
    private Photo image;
    @SerializedName("type")
    private String type;
    @SerializedName("link")
    private String link;
    @SerializedName("text")
    private String text;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    /**
     * The SMS kind has its own number and message fields, separate from phone and text.
     */
    @SerializedName("sms_phone")
    private String smsPhone;
    @SerializedName("sms_text")
    private String smsText;
    @SerializedName("description")
    private String description;

    public RealmQrcodeItem() {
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

    public Photo getImage() {
        return image;
    }

    public String getType() {
        return type;
    }

    public String getLink() {
        return link;
    }

    public String getText() {
        return text;
    }

    public String getEmail() {
        return email;
    }

    public String getPhone() {
        return phone;
    }

    public String getSmsPhone() {
        return smsPhone;
    }

    public String getSmsText() {
        return smsText;
    }

    public String getDescription() {
        return description;
    }

    @Override
    public void deleteCascade() {
        // The image is deleted while this code can still be read, and a null image is skipped.
        RealmItem.delete(image);
        deleteFromRealm();
    }
}
