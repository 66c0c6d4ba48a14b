/*
 * Spinner adapter over a country list given at construction. The closed spinner and its drop-down
 * use the platform's spinner rows, both filled by bind with the country's name.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.realm.Country;

import java.util.List;

/**
 * The country names of a spinner.
 */
public class LoginCountriesSpinnerAdapter extends BaseAdapter {

    private final LayoutInflater mInflater;
    private final List<Country> mData;

    public LoginCountriesSpinnerAdapter(Context context, List<Country> data) {
        mInflater = LayoutInflater.from(context);
        mData = data;
    }

    public List<Country> getData() {
        return mData;
    }

    @Override
    public int getCount() {
        // A null list gives an empty spinner instead of failing.
        return mData == null ? 0 : mData.size();
    }

    @Override
    public Country getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The country's own id is the row id, which the spinner reports for the selected row.
        return getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_item, position, convertView, parent);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return bind(android.R.layout.simple_spinner_dropdown_item, position, convertView, parent);
    }

    private View bind(int layout, int position, View convertView, ViewGroup parent) {
        // A recycled view is reused as it is and must be a TextView, which both platform layouts
        // are; only its text is replaced.
        TextView view = (TextView) (convertView != null ? convertView : mInflater.inflate(layout, parent, false));
        view.setText(getItem(position).getName());
        return view;
    }
}
