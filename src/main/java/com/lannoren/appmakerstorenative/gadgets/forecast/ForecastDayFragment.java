/*
 * Shows one day's forecast: a headline built from the first time slot (temperature, icon, wind,
 * pressure, precipitation, moon), a row of per-slot cells, and a tide block. The ForecastItem
 * comes from the arguments under arg_forecast_item, while the title, city and Celsius flag come
 * from the gadget's ForecastSettings in Realm. Weather and moon icons are resolved by resource
 * name at run time.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.os.Bundle;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Day;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Details;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem;

public class ForecastDayFragment extends BaseRealmGadgetFragment {

    /**
     * Read in onCreateView; when it is absent, every view keeps its layout defaults.
     */
    private ForecastItem mForecastItem;

    private TextView tvTitle, tvCity, tvDate,
            tvTemperature, tvWindName, tvWind, tvPressure,
            tvPrecipitation;

    private ImageView ivTemperature, ivMoon;

    private LinearLayout llName, llTimeLine, llTimeTides;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View rootView = inflater.inflate(R.layout.fragment_gadget_forecast_day, container, false);

        mForecastItem = getArguments().getParcelable("arg_forecast_item");

        tvTitle = (TextView) rootView.findViewById(R.id.text_view_title);
        tvCity = (TextView) rootView.findViewById(R.id.tvCity);
        tvDate = (TextView) rootView.findViewById(R.id.text_view_date);
        tvTemperature = (TextView) rootView.findViewById(R.id.text_view_temperature);
        ivTemperature = (ImageView) rootView.findViewById(R.id.image_view_temperature);
        llName = (LinearLayout) rootView.findViewById(R.id.linear_layout_name);
        tvWindName = (TextView) rootView.findViewById(R.id.text_view_wind_name);
        tvWind = (TextView) rootView.findViewById(R.id.text_view_wind);
        tvPressure = (TextView) rootView.findViewById(R.id.text_view_pressure);
        tvPrecipitation = (TextView) rootView.findViewById(R.id.text_view_precipitation);
        ivMoon = (ImageView) rootView.findViewById(R.id.image_view_moon);
        llTimeLine = (LinearLayout) rootView.findViewById(R.id.linear_layout_time);
        llTimeTides = (LinearLayout) rootView.findViewById(R.id.linearLayout_forecast_tides);

        if (mForecastItem != null) {
            setDay();
        }

        return rootView;
    }

    private void setDay() {
        ForecastSettings forecastSettings = ForecastSettings.getInstance(getRealm(), getGadgetId());
        final boolean isCelsius = forecastSettings.isCelsius();
        // Only the first Day of getToday is shown, and its first Details entry supplies the
        // headline values.
        Day today = mForecastItem.getToday().get(0);

        tvTitle.setText(forecastSettings.getTitle());
        tvCity.setText(forecastSettings.getCity());
        tvDate.setText(today.getDayName() + ", " + today.getDate());

        Details todayDetails = today.getDetails().get(0);
        // Temperatures arrive as strings. Each is parsed, converted through
        // ForecastMainFragment.getTemperature with the unit flag, and rounded to whole degrees.
        double temperature = Double.parseDouble(todayDetails.getTemperature());
        tvTemperature.setText(String.valueOf(Math.round(ForecastMainFragment.getTemperature(temperature, isCelsius))) + "°");
        String symbolName = todayDetails.getSymbol().getNumber();
        setImageViewDrawable(ivTemperature, symbolName);

        llName.setVisibility(View.VISIBLE);
        tvWindName.setText(todayDetails.getWind().getSpeedName() + ":");
        tvWind.setText(todayDetails.getWind().getSpeedMps() + " " + todayDetails.getWind().getDirection() + " " + getString(R.string.forecast_m_s));
        // Rounds first and then divides by 10.0 to keep one decimal: 1013.4 becomes 1013, then
        // 101.3.
        tvPressure.setText(String.valueOf(Math.round(Double.parseDouble(todayDetails.getPressure())) / 10.0) + " " + getString(R.string.forecast_k_pa));
        tvPrecipitation.setText(todayDetails.getPrecipitation());
        setImageViewDrawable(ivMoon, today.getMoonPhase());

        // A quarter of the screen width inside the two side margins, in whole pixels. For example,
        // a 1080 px screen with 16 px margins gives (1080 - 32) / 4 = 262.
        int width = (getResources().getDisplayMetrics().widthPixels - getResources().getDimensionPixelSize(R.dimen.default_margin) * 2) / 4;
        // Cleared first so that a second call does not append a duplicate set of slots.
        llTimeLine.removeAllViews();

        // One cell per Details entry, including the first entry already used for the headline.
        for (Details details : today.getDetails()) {
            LinearLayout root = (LinearLayout) View.inflate(getActivity(), R.layout.fragment_gadget_forecast_time_line, null);
            ViewGroup.LayoutParams layoutParams = new ViewGroup.LayoutParams(width, ViewGroup.LayoutParams.WRAP_CONTENT);
            root.setLayoutParams(layoutParams);
            TextView tvTimeLine = (TextView) root.findViewById(R.id.text_view_time_line);
            ImageView ivTimeLine = (ImageView) root.findViewById(R.id.image_view_time_line);
            TextView tvTemperatureTimeLine = (TextView) root.findViewById(R.id.text_view_temperature_time_line);

            tvTimeLine.setText(details.getTime());
            setImageViewDrawable(ivTimeLine, details.getSymbol().getNumber());
            double temperatureTimeLine = Double.parseDouble(details.getTemperature());
            tvTemperatureTimeLine.setText(String.valueOf(Math.round(ForecastMainFragment.getTemperature(temperatureTimeLine, isCelsius))) + "°");

            llTimeLine.addView(root);
        }

        // Tide rendering is shared with the week view through ForecastWeekAdapter's static helper.
        ForecastWeekAdapter.setTides(llTimeTides, today.getTides(), getActivity());
    }

    private void setImageViewDrawable(ImageView imageView, String name) {
        // getIdentifier returns 0 for a name with no matching ic_forecast_ drawable, and the image
        // is then left as it was.
        int drawableResId = getResources().getIdentifier("ic_forecast_" + name, "drawable", getActivity().getPackageName());
        if (drawableResId != 0) {
            imageView.setImageDrawable(ContextCompat.getDrawable(getActivity(), drawableResId));
        }
    }
}
