/*
 * Shows a week of forecast days in a list. onCreate reads the gadget id and a ForecastItem from
 * the arguments and opens a Realm. onActivityCreated pads the list and, when an item was passed,
 * setDay adds a title and city header and attaches a ForecastWeekAdapter with the stored unit
 * setting. The Realm opened in onCreate is closed in onDestroy.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.ListFragment;
import android.view.View;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem;
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle;

import io.realm.Realm;

public class ForecastWeekFragment extends ListFragment {

    public static final int REQUEST_CODE_FORECAST_WEEK_FRAGMENT = 100;
    private View header;
    private ForecastItem mForecastItem;
    private long mGadgetId;
    private Realm mRealm;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mGadgetId = GadgetParamBundle.getGadgetId(getArguments());
        // Paired with mRealm.close() in onDestroy; setDay reads ForecastSettings through this
        // instance.
        mRealm = Realm.getDefaultInstance();
        mForecastItem = getArguments().getParcelable("arg_forecast_item");
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        final int size = getResources().getDimensionPixelSize(R.dimen.default_margin);
        getListView().setPadding(size, size, size, size);
        // The list has padding and does not clip to it, so rows scroll through the padded margin
        // instead of being cut off at its edge.
        getListView().setClipToPadding(false);
        // With no item in the arguments, the list stays without a header or an adapter.
        if (mForecastItem!= null) setDay();
    }

    private void setDay() {
        ForecastSettings forecastSettings = ForecastSettings.getInstance(mRealm, mGadgetId);
        header = View.inflate(getActivity(), R.layout.fragment_gadget_forecast_week_header, null);

        TextView tvTitle = (TextView) header.findViewById(R.id.text_view_title);
        TextView tvCity = (TextView) header.findViewById(R.id.tvCity);
        tvTitle.setText(forecastSettings.getTitle());
        tvCity.setText(forecastSettings.getCity());

        // The header is added before setListAdapter, which older Android versions require for
        // addHeaderView.
        getListView().addHeaderView(header);

        ForecastWeekAdapter adapter = new ForecastWeekAdapter(getActivity(), mForecastItem.getWeek());
        // The unit flag is set before the adapter is attached, so the first rows bound already use
        // it.
        adapter.setIsCelsius(forecastSettings.isCelsius());
        setListAdapter(adapter);

    }

    @Override
    public void onDestroy() {
        mRealm.close();
        super.onDestroy();
    }
}
