package com.lannoren.appmakerstorenative.adapters;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.realm.TADropDownOption;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The options of an order's drop-down, after a first empty entry (no option chosen); an option
 * with a price shows it, e.g. "Add cutlery (+0.20 EUR)".
 */
public class TakeAwayDropDownsAdapter extends BaseAdapter {

    private final String mCurrency;
    private final List<TADropDownOption> mData = new ArrayList<>();

    public TakeAwayDropDownsAdapter(String currency) {
        mCurrency = currency;
    }

    public void setData(List<TADropDownOption> options) {
        mData.clear();
        if (options != null) {
            mData.addAll(options);
        }
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size() + 1;
    }

    /** Null for the first, empty entry. */
    @Override
    public TADropDownOption getItem(int position) {
        return position == 0 ? null : mData.get(position - 1);
    }

    @Override
    public long getItemId(int position) {
        return position == 0 ? 0 : getItem(position).getId();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView view = (TextView) (convertView != null ? convertView : LayoutInflater.from(parent.getContext())
                .inflate(android.R.layout.simple_spinner_dropdown_item, parent, false));
        TADropDownOption option = getItem(position);
        if (option == null) {
            view.setText("-");
        } else if (option.getPrice() == 0) {
            view.setText(option.getOption());
        } else {
            view.setText(String.format(Locale.US, "%s (+%.2f %s)", option.getOption(), option.getPrice(), mCurrency));
        }
        return view;
    }
}
