/*
 * Shows a searchable list of countries that have a phone code and returns the picked code to the
 * fragment that opened it. startInActivityForResult hosts this fragment in a ThemedActivity.
 * onViewCreated builds the adapter and runs updateQuery, which the SearchView callbacks run again
 * each time the filter text changes. Each query is an async Realm query whose change listener
 * refreshes the adapter. A list click puts the code in the result intent and finishes the
 * activity. The Realm instance opened in onCreate is closed in onDestroy.
 */
package com.lannoren.appmakerstorenative.fragments.login;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v4.app.ListFragment;
import android.support.v4.view.MenuItemCompat;
import android.support.v7.widget.SearchView;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.ThemedActivity;
import com.lannoren.appmakerstorenative.adapters.PhoneCodesAdapter;
import com.lannoren.appmakerstorenative.data.realm.Country;
import com.lannoren.appmakerstorenative.view.ActionBarUtils;

import io.realm.Case;
import io.realm.Realm;
import io.realm.RealmChangeListener;
import io.realm.RealmQuery;
import io.realm.RealmResults;

import java.util.Locale;

public class PhoneCodeChooserFragment extends ListFragment implements SearchView.OnQueryTextListener {

    /**
     * Key of the result extra that carries the chosen country's phone code back to the caller.
     */
    public static final String ARG_PHONE_CODE = "arg_phone_code";
    /**
     * RestorePasswordByPhoneFragment.onActivityResult compares against this value to recognise the
     * chooser's result.
     */
    public static final int REQUEST_CODE = 12;

    /**
     * Redraws the list when the async query delivers or updates its results. updateQuery attaches
     * it to each new result set and detaches it from the one it replaces.
     */
    private RealmChangeListener<RealmResults<Country>> mRealmChangeListener = new RealmChangeListener<RealmResults<Country>>() {
        @Override
        public void onChange(RealmResults<Country> element) {
            mAdapter.notifyDataSetChanged();
        }
    };

    private PhoneCodesAdapter mAdapter;
    private Realm mRealm;
    private RealmResults<Country> mCountriesResults;
    /**
     * Filter text from the SearchView. Null or empty means the list is not filtered by name.
     */
    private String mSearchQuery;

    public static PhoneCodeChooserFragment newInstance() {
        Bundle args = new Bundle();
        PhoneCodeChooserFragment fragment = new PhoneCodeChooserFragment();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * The result comes back to the given fragment's onActivityResult under REQUEST_CODE, not to
     * its activity.
     */
    public static void startInActivityForResult(Fragment fragment) {
        Context context = fragment.getActivity();
        Intent intent = ThemedActivity.Companion.getStartIntent(context, PhoneCodeChooserFragment.class.getName(), Bundle.EMPTY);
        fragment.startActivityForResult(intent, REQUEST_CODE);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Opened here and closed in onDestroy, so every query in updateQuery runs against one
        // instance for the fragment's whole life.
        mRealm = Realm.getDefaultInstance();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return super.onCreateView(inflater, container, savedInstanceState);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mAdapter = new PhoneCodesAdapter(getActivity());
        setListAdapter(mAdapter);
        setEmptyText(getString(R.string.error_no_data));
        // Runs the first query, including any filter text stored before the adapter existed.
        updateQuery();
    }

    private void updateQuery() {
        // Until onViewCreated builds the adapter, a search only stores mSearchQuery; the call in
        // onViewCreated applies it later.
        if (mAdapter == null) return;
        // Countries without a phone code are left out, since picking one would return no code.
        RealmQuery<Country> query = mRealm.where(Country.class).isNotEmpty("phoneCode");
        if (!TextUtils.isEmpty(mSearchQuery)) {
            // The text is upper-cased and also matched case-insensitively, so typing "fra" matches
            // a nameSearch value containing "FRA".
            query = query.contains("nameSearch", mSearchQuery.toUpperCase(), Case.INSENSITIVE);
        }
        // Detach the old results first, otherwise a stale query finishing late would still trigger
        // redraws.
        if (mCountriesResults != null) {
            mCountriesResults.removeChangeListener(mRealmChangeListener);
        }
        // findAllAsync returns at once with results that fill in later, which is why the adapter
        // relies on the change listener to redraw.
        mCountriesResults = query.sort("name").findAllAsync();
        mCountriesResults.addChangeListener(mRealmChangeListener);
        mAdapter.setData(mCountriesResults);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        ActionBarUtils.setTitle(getActivity(), getString(R.string.country_phone_codes));
    }

    @Override
    public void onListItemClick(ListView lv, View v, int position, long id) {
        super.onListItemClick(lv, v, position, id);
        // The position indexes the adapter's current data: the sorted, filtered query results.
        Country item = (Country) getListAdapter().getItem(position);

        Intent intent = new Intent();
        intent.putExtra(ARG_PHONE_CODE, item.getPhoneCode());
        // Closing the host activity hands the intent back to the fragment that called
        // startInActivityForResult.
        getActivity().setResult(Activity.RESULT_OK, intent);
        getActivity().finish();
    }


    @Override
    public void onCreateOptionsMenu(Menu menu, MenuInflater inflater) {
        super.onCreateOptionsMenu(menu, inflater);
        inflater.inflate(R.menu.country_phones, menu);
        MenuItem searchItem = menu.findItem(R.id.menu_item_filter);
        SearchView searchView = (SearchView) MenuItemCompat.getActionView(searchItem);
        // Routes typing and submitting to onQueryTextChange and onQueryTextSubmit, which re-run
        // the query.
        searchView.setOnQueryTextListener(this);
        searchView.setQueryHint(getString(R.string.filter));
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        switch (id) {
            case R.id.menu_item_filter:
                // Consumes the filter item's selection. Filtering happens through the SearchView
                // listener, not here.
                return true;
            default:
                return super.onOptionsItemSelected(item);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // The listener is removed before the Realm instance is closed.
        mCountriesResults.removeChangeListener(mRealmChangeListener);
        mRealm.close();
    }


    /**
     * Prefers the country reported by the mobile network and falls back to the default locale's
     * country. The result can still be empty, so callers check it before use.
     */
    public static String getDeviceCountryIso(Activity activity) {
        TelephonyManager tm = (TelephonyManager) activity.getSystemService(Context.TELEPHONY_SERVICE);
        String countryCodeValue = tm.getNetworkCountryIso();
        if (TextUtils.isEmpty(countryCodeValue)) {
            countryCodeValue = Locale.getDefault().getCountry();
        }
        return countryCodeValue;
    }

    @Override
    public boolean onQueryTextSubmit(String query) {
        mSearchQuery = query;
        updateQuery();
        // Returning false leaves the submit to the SearchView's default handling after the query
        // is applied.
        return false;
    }

    @Override
    public boolean onQueryTextChange(String newText) {
        // Each keystroke re-runs the query, so the list narrows while typing.
        mSearchQuery = newText;
        updateQuery();
        return false;
    }
}
