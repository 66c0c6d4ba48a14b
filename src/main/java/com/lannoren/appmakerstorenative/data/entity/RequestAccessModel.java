package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Body of a request for access to a protected app: the email and the captcha answer with its key.
 */
public class RequestAccessModel {

    @SerializedName("email")
    private String email;
    @SerializedName("captcha")
    private String captcha;
    @SerializedName("captcha_key")
    private String captchaKey;

    /**
     * captchaKey must be the key of the Captcha whose image the answer was read from.
     */
    public RequestAccessModel(String email, String captcha, String captchaKey) {
        this.email = email;
        this.captcha = captcha;
        this.captchaKey = captchaKey;
    }
}
