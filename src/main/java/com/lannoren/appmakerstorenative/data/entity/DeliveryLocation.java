/*
 * Holds a user delivery address as a plain Gson-mapped bean with a getter and setter for each
 * field, plus a DeliveryLocationList type for array responses. Parceling goes through JsonParcels:
 * writeToParcel writes the whole object as one JSON string and CREATOR parses it back. Every
 * serialized field, including the custom field list, therefore survives a trip between screens
 * without any per-field parcel code.
 */
package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.realm.DeliveryCustomField;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A delivery address of the user; id 0 means it is not saved on the server yet. It travels
 * between screens as a Parcelable holding its JSON form.
 */
public class DeliveryLocation implements Parcelable {

    @SerializedName("id")
    private long id;
    @SerializedName("title")
    private String title;
    @SerializedName("address")
    private String address;
    @SerializedName("city")
    private String city;
    @SerializedName("region")
    private String region;
    @SerializedName("country")
    private String country;
    @SerializedName("zipcode")
    private String zipcode;
    @SerializedName("phone")
    private String phone;
    @SerializedName("company_number")
    private String companyNumber;
    /**
     * Null when the JSON has no custom_fields key; getCustomFields then returns null, not an empty
     * list.
     */
    @SerializedName("custom_fields")
    private List<DeliveryCustomField> customFields;

    /**
     * No-argument constructor, so Gson and callers can build an empty location whose id stays 0.
     */
    public DeliveryLocation() {
    }

    public long getId() {
        return id;
    }

    public void setId(long id) {
        this.id = id;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getAddress() {
        return address;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public String getCity() {
        return city;
    }

    public void setCity(String city) {
        this.city = city;
    }

    public String getRegion() {
        return region;
    }

    public void setRegion(String region) {
        this.region = region;
    }

    public String getCountry() {
        return country;
    }

    public void setCountry(String country) {
        this.country = country;
    }

    public String getZipcode() {
        return zipcode;
    }

    public void setZipcode(String zipcode) {
        this.zipcode = zipcode;
    }

    public String getPhone() {
        return phone;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public String getCompanyNumber() {
        return companyNumber;
    }

    public void setCompanyNumber(String companyNumber) {
        this.companyNumber = companyNumber;
    }

    public List<DeliveryCustomField> getCustomFields() {
        return customFields;
    }

    public void setCustomFields(List<DeliveryCustomField> customFields) {
        this.customFields = customFields;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // flags is ignored; the parcel holds a single string and nothing else.
        JsonParcels.write(dest, this);
    }

    /**
     * Must stay paired with writeToParcel: it reads back the one JSON string that method wrote.
     */
    public static final Creator<DeliveryLocation> CREATOR = JsonParcels.creator(DeliveryLocation.class);

    /**
     * The locations list response: a plain array.
     */
    public static class DeliveryLocationList extends ArrayList<DeliveryLocation> {
    }
}
