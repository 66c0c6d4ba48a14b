package com.lannoren.appmakerstorenative.data.entity.login;

import com.google.gson.annotations.SerializedName;

/**
 * The device sent with sign-in and sign-up: its push registration id and Android id.
 */
public class AndroidDevice {

    @SerializedName("registration_id")
    private String registrationId;
    @SerializedName("device_id")
    private String deviceId;

    /**
     * Attached to LoginModel and SignUpModel only when known.
     */
    public AndroidDevice(String registrationId, String deviceId) {
        this.registrationId = registrationId;
        this.deviceId = deviceId;
    }
}
