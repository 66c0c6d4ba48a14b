package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * A captcha image and the key that identifies its answer.
 */
public class Captcha {

    @SerializedName("captcha_url")
    public String captchaUrl;
    /**
     * Sent back as captcha_key in RequestAccessModel together with the typed answer.
     */
    @SerializedName("captcha_key")
    public String captchaKey;
}
