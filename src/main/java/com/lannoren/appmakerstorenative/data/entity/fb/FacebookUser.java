/*
 * Read-only mapping of the first name, last name, email and gender keys from a Facebook Graph
 * response.
 */
package com.lannoren.appmakerstorenative.data.entity.fb;

import com.google.gson.annotations.SerializedName;

/**
 * The Facebook Graph "me" fields used to prefill sign-up.
 */
public class FacebookUser {

    /**
     * Each field stays null when its key is absent, so callers must handle a null from any getter.
     */
    @SerializedName("first_name")
    private String firstName;
    @SerializedName("last_name")
    private String lastName;
    @SerializedName("email")
    private String email;
    @SerializedName("gender")
    private String gender;

    public String getFirstName() {
        return firstName;
    }

    public String getLastName() {
        return lastName;
    }

    public String getEmail() {
        return email;
    }

    public String getGender() {
        return gender;
    }
}
