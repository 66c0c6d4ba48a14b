/*
 * Collects the profile and sign-up fields one setter at a time. There are no getters, so the
 * object is only read by serialization.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

import java.util.List;
import java.util.Map;

/**
 * The user fields sent on sign-up and profile update; fields left unset are not sent.
 */
public class LoginUser {

    @SerializedName("password")
    private String password;
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("phone")
    private String phone;
    @SerializedName("zip")
    private String zip;
    @SerializedName("city")
    private String city;
    /**
     * The Long and Boolean fields are boxed so that an unset value stays null instead of
     * defaulting to 0 or false.
     */
    @SerializedName("country_id")
    private Long countryId;
    @SerializedName("address")
    private String address;
    @SerializedName("contact_email")
    private String contactEmail;
    @SerializedName("login")
    private String login;
    /**
     * "yyyy-MM-dd".
     */
    @SerializedName("birthdate")
    private String birthdate;
    @SerializedName("female")
    private Boolean female;
    /**
     * Base64 JPEG.
     */
    @SerializedName("profile_image")
    private String profileImage;
    /**
     * Custom field id to value.
     */
    @SerializedName("custom_fields")
    private Map<Long, String> customFields;
    /**
     * Boxed so that a user who never answered sends no value rather than false.
     */
    @SerializedName("privacy_policy_accepted")
    private Boolean privacyPolicyAccepted;
    @SerializedName("social_models_list")
    private List<SocialModel> socialModelsList;

    /**
     * Every field starts null.
     */
    public LoginUser() {
    }

    public void setPassword(String password) {
        this.password = password;
    }

    public void setFirstName(String firstName) {
        this.firstName = firstName;
    }

    public void setLastName(String lastName) {
        this.lastName = lastName;
    }

    public void setEmail(String email) {
        this.email = email;
    }

    public void setPhone(String phone) {
        this.phone = phone;
    }

    public void setZip(String zip) {
        this.zip = zip;
    }

    public void setCity(String city) {
        this.city = city;
    }

    /**
     * Takes a primitive, so once set the id cannot be cleared back to null through this setter;
     * the same holds for setFemale and setPrivacyPolicyAccepted.
     */
    public void setCountryId(long countryId) {
        this.countryId = countryId;
    }

    public void setAddress(String address) {
        this.address = address;
    }

    public void setContactEmail(String contactEmail) {
        this.contactEmail = contactEmail;
    }

    public void setLogin(String login) {
        this.login = login;
    }

    public void setBirthdate(String birthdate) {
        this.birthdate = birthdate;
    }

    public void setFemale(boolean female) {
        this.female = female;
    }

    /**
     * Stores the string as given; nothing here checks the encoding the field comment names.
     */
    public void setProfileImage(String profileImage) {
        this.profileImage = profileImage;
    }

    /**
     * Keeps the caller's map reference, so later changes to that map show up in this object.
     */
    public void setCustomFields(Map<Long, String> customFields) {
        this.customFields = customFields;
    }

    public void setPrivacyPolicyAccepted(boolean privacyPolicyAccepted) {
        this.privacyPolicyAccepted = privacyPolicyAccepted;
    }

    /**
     * Keeps the caller's list reference as is.
     */
    public void setSocialModelsList(List<SocialModel> socialModelsList) {
        this.socialModelsList = socialModelsList;
    }
}
