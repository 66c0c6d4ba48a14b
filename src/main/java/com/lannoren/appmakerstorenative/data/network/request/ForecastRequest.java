/*
 * Captures the coordinates and language as strings when the request is built, then sends them on
 * the spice thread. Changes to the settings made after construction do not reach a queued request.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import com.lannoren.appmakerstorenative.data.network.BaseRetrofitRequest;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem;

import java.util.Locale;

/**
 * The ten-day forecast for a forecast gadget's place, in the device's language.
 */
public class ForecastRequest extends BaseRetrofitRequest<ForecastItem> {

    private final String latitude;
    private final String longitude;
    private final String locale;

    public ForecastRequest(ForecastSettings settings) {
        // The coordinate is turned into text with String.valueOf; for example, 55.75 becomes
        // "55.75".
        latitude = String.valueOf(settings.getLatitude());
        longitude = String.valueOf(settings.getLongitude());
        // Only the language code is sent, such as "en" on an en_US device, without the country.
        locale = Locale.getDefault().getLanguage();
    }

    @Override
    public ForecastItem loadDataFromNetwork() {
        return getService().getForecastItem(latitude, longitude, locale);
    }
}
