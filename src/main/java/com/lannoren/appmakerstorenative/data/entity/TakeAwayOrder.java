/*
 * Takeaway order as received from the server. Gson fills the public fields, using the
 * SerializedName keys where they are given. Orders can pass through a Parcel between Android
 * components. They sort newest first by their RFC 3339 creation time, and toString lists the cart
 * items. The Parcel constructor must read the fields in exactly the order writeToParcel writes
 * them.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.realm.EndUserCustomField;
import com.google.api.client.util.DateTime;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

public class TakeAwayOrder implements Parcelable, Comparable<TakeAwayOrder> {

    /**
     * The two known values of deliveryType.
     */
    public static final String DELIVERY_TYPE_DELIVERY = "delivery";
    public static final String DELIVERY_TYPE_PICK_UP = "pick_up";

    public List<Long> widgets;
    private long uniqueId;
    public long id;
    @SerializedName("tax_percent")
    public float taxPercent;
    @SerializedName("delivery_price")
    public float deliveryPrice;
    public String status;
    @SerializedName("created_at")
    public String createdAt;
    @SerializedName("total_price")
    public double totalPrice;
    @SerializedName("tax_is_included")
    public boolean taxIsIncluded;
    @SerializedName("tax_title")
    public String taxTitle;
    @SerializedName("delivery_type")
    public String deliveryType;
    @SerializedName("payment_solution")
    public String paymentSolution;

    @SerializedName("text")
    public String text;
    @SerializedName("items")
    public List<OrderItem> items;
    @SerializedName("custom_fields")
    public List<EndUserCustomField> customFields;
    @SerializedName("custom_options")
    public List<TACustomOption> customOptions;

    /**
     * Leaves every field at its default: null lists and strings, zero numbers and false.
     */
    public TakeAwayOrder() {
    }

    @Override
    public String toString() {
        // Joins the item strings with ", " but adds none after the last. The counter starts at the
        // list size and a separator is added only while the counter is still nonzero after its
        // decrement. For example, three items give "a, b, c" and an empty list gives an empty
        // string.
        if (items != null) {
            StringBuilder sb = new StringBuilder();
            int counter = items.size();
            for (OrderItem item : items) {
                sb.append(item.toString());
                if (--counter != 0) {
                    sb.append(", ");
                }
            }
            return sb.toString();
        } else {
            return "No items in cart";
        }

    }

    /**
     * The reversed comparison puts later orders first. If this order was created at 10:00 and
     * another at 11:00, time2 is larger, the result is positive, and the 11:00 order sorts ahead.
     * createdAt must hold an RFC 3339 timestamp on both orders.
     */
    @Override
    public int compareTo(TakeAwayOrder another) {
        Long time1 = DateTime.parseRfc3339(createdAt).getValue();
        Long time2 = DateTime.parseRfc3339(another.createdAt).getValue();

        return time2.compareTo(time1);
    }

    @Override
    public int describeContents() {
        return 0;
    }

    /**
     * The write order is a contract with the Parcel constructor below, so a new field must go at
     * the same position in both.
     */
    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeList(this.widgets);
        dest.writeLong(this.uniqueId);
        dest.writeLong(this.id);
        dest.writeFloat(this.taxPercent);
        dest.writeFloat(this.deliveryPrice);
        dest.writeString(this.status);
        dest.writeString(this.createdAt);
        dest.writeDouble(this.totalPrice);
        // The boolean is written as a single byte, 1 for true, and read back as true for any
        // nonzero byte.
        dest.writeByte(this.taxIsIncluded ? (byte) 1 : (byte) 0);
        dest.writeString(this.taxTitle);
        dest.writeString(this.deliveryType);
        dest.writeString(this.paymentSolution);
        dest.writeString(this.text);
        dest.writeTypedList(this.items);
        dest.writeTypedList(this.customFields);
        dest.writeTypedList(this.customOptions);
    }

    protected TakeAwayOrder(Parcel in) {
        // A fresh list is needed because readList appends into an existing list; Long's class
        // loader is used to unmarshal the boxed values.
        this.widgets = new ArrayList<Long>();
        in.readList(this.widgets, Long.class.getClassLoader());
        this.uniqueId = in.readLong();
        this.id = in.readLong();
        this.taxPercent = in.readFloat();
        this.deliveryPrice = in.readFloat();
        this.status = in.readString();
        this.createdAt = in.readString();
        this.totalPrice = in.readDouble();
        this.taxIsIncluded = in.readByte() != 0;
        this.taxTitle = in.readString();
        this.deliveryType = in.readString();
        this.paymentSolution = in.readString();
        this.text = in.readString();
        // Each typed list is rebuilt through its element type's CREATOR, in the same order they
        // were written.
        this.items = in.createTypedArrayList(OrderItem.CREATOR);
        this.customFields = in.createTypedArrayList(EndUserCustomField.CREATOR);
        this.customOptions = in.createTypedArrayList(TACustomOption.CREATOR);
    }

    public static final Creator<TakeAwayOrder> CREATOR = new Creator<TakeAwayOrder>() {
        @Override
        public TakeAwayOrder createFromParcel(Parcel source) {
            return new TakeAwayOrder(source);
        }

        @Override
        public TakeAwayOrder[] newArray(int size) {
            return new TakeAwayOrder[size];
        }
    };
}
