/*
 * Binds a list of Day forecasts to the rows of a week list. getView inflates or recycles one row
 * per day and fills the date, the sun and moon images and the rise and set times. It then rebuilds
 * a nested list of hourly Details rows and passes the day's tides to setTides. Drawables are found
 * by name ("ic_forecast_" plus a model value) through getIdentifier, which returns 0 when no such
 * drawable exists. The unit flag is shared state read on every bind, so setIsCelsius should be
 * called before rows are shown. setTides is static and takes its own Context, so it can fill any
 * LinearLayout with tide rows.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Day;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Details;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.Tide;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class ForecastWeekAdapter extends BaseAdapter {

    /**
     * Suffix appended to the raw pressure string, so "1013" is shown as "1013 hPa".
     */
    public static final String H_PA = " hPa";
    /**
     * Passed to ForecastMainFragment.getTemperature for each detail row; it stays false until
     * setIsCelsius is called.
     */
    private boolean mIsCelsius;
    private Context mContext;
    /**
     * Backing list; getCount and getItem read it directly, so each position maps to the same
     * index.
     */
    private List<Day> mData;
    private LayoutInflater mInflater;

    public ForecastWeekAdapter(Context context, List<Day> data) {
        this.mContext = context;
        this.mData = data;
        mInflater = (LayoutInflater) mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    /**
     * Takes effect only on rows bound afterwards; rows already on screen keep their text until
     * they are bound again.
     */
    public void setIsCelsius(boolean isCelsius) {
        this.mIsCelsius = isCelsius;
    }

    @Override
    public int getCount() { return mData.size(); }

    @Override
    public Object getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Row ids are just positions, so they stay stable only while the list order does not
        // change.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates its layout and looks up its child views once; a recycled row reuses
        // the ViewHolder stored in its tag.
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.fragment_gadget_forecast_week_item, parent, false);
            holder = new ViewHolder(convertView);
            convertView.setTag(holder);
        } else holder = (ViewHolder) convertView.getTag();

        Day day = (Day) getItem(position);

        //set day
        holder.tvDate.setText(day.getDayName() + ", " + day.getDate());
        //set sun image
        holder.imageViewSun.setImageDrawable(ContextCompat.getDrawable(mContext,R.drawable.ic_forecast_1));

        //set moon phase image
        int idMoonImage = mContext.getResources().getIdentifier("ic_forecast_" + day.getMoonPhase(), "drawable", mContext.getPackageName());
        // getIdentifier returns 0 for an unknown name, so the image is cleared rather than keeping
        // the moon of the day this recycled row showed before.
        if (idMoonImage > 0) holder.imageViewMoon.setImageDrawable(ContextCompat.getDrawable(mContext, idMoonImage));
        else holder.imageViewMoon.setImageDrawable(null);

        //set sunrise/sunset
        holder.tvSunrise.setText(mContext.getString(R.string.sunrise) + day.getSunrise().getSun().getRise());
        holder.tvSunset.setText(mContext.getString(R.string.sunset) + day.getSunrise().getSun().getSet());

        //set moonrise/moonset
        if (day.getSunrise().getMoon().getRise() == null) holder.tvMoonrise.setText(" ");
        else holder.tvMoonrise.setText(mContext.getString(R.string.moonrise) + day.getSunrise().getMoon().getRise());

        // A missing moon time is written as a single space so a recycled row does not keep the
        // previous day's text; moonrise above is handled the same way.
        if (day.getSunrise().getMoon().getSet() == null) holder.tvMoonset.setText(" ");
        else holder.tvMoonset.setText(mContext.getString(R.string.moonset) + day.getSunrise().getMoon().getSet());

        // The row may be recycled, so the detail rows of its previous day are removed before one
        // row is added for each Details entry.
        holder.llList.removeAllViews();
        for (Details details : day.getDetails()) {
            LinearLayout ll = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_forecast_list_item_weather, null);
            TextView tvTime = (TextView) ll.findViewById(R.id.text_view_time);
            ImageView imageView = (ImageView) ll.findViewById(R.id.image_view);
            TextView tvTemperature = (TextView) ll.findViewById(R.id.text_view_temperature);
            TextView tvPressure = (TextView) ll.findViewById(R.id.text_view_pressure);
            TextView tvWind = (TextView) ll.findViewById(R.id.text_view_wind);

            tvTime.setText(details.getTime());
            // A symbol number of 3, for example, looks up a drawable named ic_forecast_3; when
            // none exists, the image keeps whatever the freshly inflated layout gives it.
            int idSymbolImage = mContext.getResources().getIdentifier("ic_forecast_" + details.getSymbol().getNumber(), "drawable", mContext.getPackageName());
            if (idSymbolImage != 0) imageView.setImageDrawable(ContextCompat.getDrawable(mContext, idSymbolImage));
            // The temperature string is parsed to a Double, converted by
            // ForecastMainFragment.getTemperature with the unit flag, then rounded half up: 21.5
            // becomes 22 and -0.5 becomes 0.
            long temp = Math.round(ForecastMainFragment.getTemperature(Double.valueOf(details.getTemperature()), mIsCelsius).doubleValue());
            tvTemperature.setText(String.valueOf(temp) + "\u00b0");
            tvPressure.setText(details.getPressure() + H_PA);
            // Wind reads as the direction, a space, the speed in metres per second and the
            // localized unit string.
            tvWind.setText(details.getWind().getDirection() + " " + details.getWind().getSpeedMps() + mContext.getString(R.string.forecast_m_s));
            holder.llList.addView(ll);
        }

        //list of tides
        final List<Tide> tides = day.getTides();
        ForecastWeekAdapter.setTides(holder.llTides, tides, mContext);

        return convertView;
    }

    public static void setTides(LinearLayout layout, List<Tide> tides, Context context) {
        // Tide datetimes are parsed with the full pattern and formatted again with hours and
        // minutes only, so the date part does not appear in the row.
        SimpleDateFormat inputFormat = new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.getDefault());
        SimpleDateFormat timeFormat = new SimpleDateFormat("HH:mm", Locale.getDefault());
        // A null or empty list hides the whole tide block; otherwise its old rows are removed,
        // then a header and one row per tide are added.
        if (tides != null && tides.size() > 0) {
            layout.setVisibility(View.VISIBLE);
            layout.removeAllViews();
            TextView tvHeader = new TextView(context);
            tvHeader.setText(context.getString(R.string.forecast_tides));
            tvHeader.setTextAppearance(context, android.R.style.TextAppearance_Medium);
            layout.addView(tvHeader);
            for (Tide tide : tides) {
                LinearLayout ll = (LinearLayout) View.inflate(context, R.layout.fragment_gadget_forecast_list_item_tide, null);
                try {
                    Date date = inputFormat.parse(tide.getDatetime());
                    ((TextView) ll.findViewById(R.id.text_view_time)).setText(timeFormat.format(date));
                } catch (ParseException e) {
                    // An unparsable datetime is only printed as a stack trace, and the row is
                    // still added with the time view as inflated.
                    e.printStackTrace();
                }
                // Tide icons use the same naming scheme, "ic_forecast_" plus the tide type; an
                // unknown type leaves the icon as inflated.
                int idTideImage = context.getResources().getIdentifier("ic_forecast_" + tide.getType(), "drawable", context.getPackageName());
                if (idTideImage != 0) {
                    ((ImageView) ll.findViewById(R.id.image_view)).setImageDrawable(ContextCompat.getDrawable(context, idTideImage));
                }
                ((TextView) ll.findViewById(R.id.text_view_title)).setText(tide.getTitle());
                ((TextView) ll.findViewById(R.id.text_view_height)).setText(tide.getHeight() + " " + context.getString(R.string.forecast_tides_meters));
                layout.addView(ll);
            }
        } else {
            layout.setVisibility(View.GONE);
        }
    }


    /**
     * Caches a row's child views so getView does not repeat findViewById on every bind; one
     * instance lives in the tag of each inflated row.
     */
    class ViewHolder {
        TextView tvDate;
        ImageView imageViewSun;
        ImageView imageViewMoon;
        TextView tvSunrise;
        TextView tvSunset;
        TextView tvMoonrise;
        TextView tvMoonset;
        LinearLayout llList, llTides;

        public ViewHolder(View rootView) {
            tvDate = (TextView) rootView.findViewById(R.id.text_view_date);
            imageViewSun = (ImageView) rootView.findViewById(R.id.image_view_sun);
            imageViewMoon = (ImageView) rootView.findViewById(R.id.image_view_moon);
            tvSunrise = (TextView) rootView.findViewById(R.id.text_view_sunrise);
            tvSunset = (TextView) rootView.findViewById(R.id.text_view_sunset);
            tvMoonrise = (TextView) rootView.findViewById(R.id.text_view_moonrise);
            tvMoonset = (TextView) rootView.findViewById(R.id.text_view_moonset);
            // llList holds the hourly detail rows, and llTides holds the tide block that setTides
            // fills.
            llList = (LinearLayout) rootView.findViewById(R.id.liner_layout_list);
            llTides = (LinearLayout) rootView.findViewById(R.id.linearLayout_forecast_tides);
        }

    }

}
