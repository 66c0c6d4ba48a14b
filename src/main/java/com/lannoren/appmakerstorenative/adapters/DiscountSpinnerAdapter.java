package com.lannoren.appmakerstorenative.adapters;

import android.support.v4.app.FragmentActivity;
import android.widget.ArrayAdapter;

import com.lannoren.appmakerstorenative.data.realm.Discount;

import java.util.List;

/**
 * The extra discounts a shop offers, one row each.
 */
public class DiscountSpinnerAdapter extends ArrayAdapter<Discount> {

    public DiscountSpinnerAdapter(FragmentActivity activity) {
        super(activity, android.R.layout.simple_list_item_1);
    }

    public void setData(List<Discount> discounts) {
        clear();
        addAll(discounts);
    }
}
