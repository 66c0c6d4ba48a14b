/*
 * Lists countries from Realm results in two-line platform rows, the name above the dialling code;
 * setData swaps in new results and redraws.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.realm.Country;

import io.realm.RealmResults;

/**
 * Countries with their dialling codes, one a row.
 */
public class PhoneCodesAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private RealmResults<Country> mData;

    public PhoneCodesAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
    }

    public void setData(RealmResults<Country> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        // Empty until setData is called; null results also count as empty.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Country getItem(int position) {
        // Reads from live Realm results, so their Realm must stay open while the list is shown.
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // Both text fields are set on every call, so a recycled row keeps no values from the
        // country it showed before.
        View view = convertView != null ? convertView
                : mInflater.inflate(android.R.layout.simple_list_item_2, parent, false);
        Country country = getItem(position);
        ((TextView) view.findViewById(android.R.id.text1)).setText(country.getName());
        ((TextView) view.findViewById(android.R.id.text2)).setText(country.getPhoneCode());
        return view;
    }
}
