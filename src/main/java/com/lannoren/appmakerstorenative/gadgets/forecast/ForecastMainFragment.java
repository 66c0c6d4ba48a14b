/*
 * Requests the forecast for this gadget's forecast settings, keeps the result, and builds the
 * today and week tabs only after a successful load. Each tab choice replaces the child container
 * with a new day or week fragment. That fragment's arguments are this fragment's own arguments
 * plus the loaded forecast under arg_forecast_item.
 */
package com.lannoren.appmakerstorenative.gadgets.forecast;

import android.os.Bundle;
import android.support.design.widget.TabLayout;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ForecastRequest;
import com.lannoren.appmakerstorenative.data.realm.ForecastSettings;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.gadgets.forecast.model.ForecastItem;

/**
 * The forecast gadget's first screen: loads the forecast for the gadget's place and shows today
 * or the week, as the tab chosen.
 */
public class ForecastMainFragment extends BaseRealmGadgetFragment {

    private static final String ARG_FORECAST_ITEM = "arg_forecast_item";
    private static final int TAB_TODAY = 0;

    private TabLayout mTabLayout;
    private ForecastItem mForecastItem;

    /** The temperature, given in degrees Celsius, in Celsius or else in Fahrenheit. */
    public static Double getTemperature(double celsius, boolean isCelsius) {
        // For example, 20 degrees Celsius gives 20*9/5+32 = 68. The arithmetic is done in doubles,
        // so fractions are kept: 21.5 gives 70.7.
        return isCelsius ? celsius : celsius * 9 / 5 + 32;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_gadget_forecast_main, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        setDefaultTitle();
        mTabLayout = (TabLayout) view.findViewById(R.id.tabLayout);
        startProgress();
        // The request is built from this gadget's ForecastSettings, which are read through the
        // base fragment's Realm.
        getSpiceManager().execute(new ForecastRequest(ForecastSettings.getInstance(getRealm(), getGadgetId())),
                new BaseErrorRequestListener<ForecastItem>(getActivity()) {
                    @Override
                    public void onRequestSuccess(ForecastItem result) {
                        mForecastItem = result;
                        // The result is kept before the call to super passes it on to the base
                        // listener.
                        super.onRequestSuccess(result);
                    }

                    @Override
                    public void onRequestFinished(boolean isSuccess) {
                        stopProgress(!isSuccess);
                        // Tabs are built only on success and only while the fragment is attached,
                        // because the response can arrive after the fragment has been removed.
                        if (isSuccess && isAdded()) {
                            setupTabs();
                        }
                    }
                });
    }

    private void setupTabs() {
        // TabLayout selects the first tab it is given, but no listener is attached yet, so no tab
        // opens here; the explicit openTab call at the end opens it.
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.forecast_today_tab), TAB_TODAY);
        mTabLayout.addTab(mTabLayout.newTab().setText(R.string.forecast_week_tab));
        mTabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                openTab(tab.getPosition());
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
        openTab(TAB_TODAY);
    }

    private void openTab(int position) {
        // Any position other than TAB_TODAY (0) opens the week view.
        Fragment fragment = position == TAB_TODAY ? new ForecastDayFragment() : new ForecastWeekFragment();
        Bundle args = new Bundle(getArguments());
        args.putParcelable(ARG_FORECAST_ITEM, mForecastItem);
        fragment.setArguments(args);
        // replace drops the previous tab's fragment, so each tab switch builds a new child from
        // the kept forecast instead of loading it again.
        getChildFragmentManager().beginTransaction().replace(R.id.flContainer, fragment).commit();
    }
}
