/*
 * Adapts a list of select options for a Spinner. Each row shows the option's title, and each item
 * id is the option's id. ProgramStepFragment reads that id back through the spinner's selected
 * item id when saving. setData swaps the list and refreshes the spinner.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.entity.program.SelectOption;

import java.util.ArrayList;
import java.util.List;

/**
 * The options of a select field; an item's id is the option's id.
 */
public class ProgramSpinnerAdapter extends BaseAdapter {

    private final Context mContext;
    private List<SelectOption> mData = new ArrayList<>();

    public ProgramSpinnerAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<SelectOption> data) {
        // A null list becomes an empty one, so getCount returns 0 and the spinner has nothing
        // selected.
        mData = data != null ? data : new ArrayList<SelectOption>();
        notifyDataSetChanged();
    }

    @Override
    public int getCount() {
        return mData.size();
    }

    @Override
    public SelectOption getItem(int position) {
        return mData.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        return optionView(position, convertView, parent, android.R.layout.simple_spinner_item);
    }

    @Override
    public View getDropDownView(int position, View convertView, ViewGroup parent) {
        return optionView(position, convertView, parent, android.R.layout.simple_spinner_dropdown_item);
    }

    /**
     * Shared by the closed row and the drop-down row. A recycled view is reused as it is, and only
     * its text is replaced.
     */
    private View optionView(int position, View convertView, ViewGroup parent, int layout) {
        TextView view = (TextView) (convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(layout, parent, false));
        view.setText(getItem(position).title);
        return view;
    }
}
