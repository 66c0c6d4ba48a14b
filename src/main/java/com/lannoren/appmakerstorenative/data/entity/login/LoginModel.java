/*
 * Builds the sign-in request body either from a login and password or from a social account, with
 * the device attached afterward.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-in body: a login and password, or a social account, plus the device when known.
 */
public class LoginModel {

    @SerializedName("login")
    private String login;
    @SerializedName("password")
    private String password;
    @SerializedName("social_model")
    private SocialModel socialModel;
    @SerializedName("android_device")
    private AndroidDevice androidDevice;

    /**
     * Leaves socialModel null, so this is a password sign-in.
     */
    public LoginModel(String login, String password) {
        this.login = login;
        this.password = password;
    }

    /**
     * Leaves login and password null.
     */
    public LoginModel(SocialModel socialModel) {
        this.socialModel = socialModel;
    }

    public SocialModel getSocialModel() {
        return socialModel;
    }

    public void setAndroidDevice(AndroidDevice androidDevice) {
        this.androidDevice = androidDevice;
    }
}
