package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

/**
 * Sign-up and profile update body: the user's fields plus the device when known.
 */
public class SignUpModel {

    /**
     * Null until setEndUser is called.
     */
    @SerializedName("end_user")
    private LoginUser endUser;
    @SerializedName("android_device")
    private AndroidDevice androidDevice;

    public SignUpModel() {
    }

    public LoginUser getEndUser() {
        return endUser;
    }

    public void setEndUser(LoginUser endUser) {
        this.endUser = endUser;
    }

    /**
     * Optional; left null when no device is known.
     */
    public void setAndroidDevice(AndroidDevice androidDevice) {
        this.androidDevice = androidDevice;
    }
}
