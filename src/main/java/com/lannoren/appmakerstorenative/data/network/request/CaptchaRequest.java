/*
 * Requests a captcha keyed to the device's Android id. The id is worked out on the spice thread
 * inside loadDataFromNetwork, from the Context held since construction.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import android.content.Context;

import com.lannoren.appmakerstorenative.data.entity.Captcha;
import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.utils.AndroidIdDeviceParameter;

/**
 * Loads a new captcha for this device (identified by its Android id).
 */
public class CaptchaRequest extends BaseRetrofitRequest<Captcha> {

    private Context context;

    public CaptchaRequest(Context context) {
        this.context = context;
    }

    @Override
    public Captcha loadDataFromNetwork() throws Exception {
        return getService().getCaptcha(AndroidIdDeviceParameter.generateAndroidId(context));
    }
}
