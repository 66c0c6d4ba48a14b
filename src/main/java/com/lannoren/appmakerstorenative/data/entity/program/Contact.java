package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

/**
 * A contact row: label and value; itemType is "phone", "email" or "link".
 */
public class Contact {

    @SerializedName("label")
    public String label;
    /**
     * A phone number, email address or link, as itemType says.
     */
    @SerializedName("value")
    public String value;
    @SerializedName("item_type")
    public String itemType;
}
