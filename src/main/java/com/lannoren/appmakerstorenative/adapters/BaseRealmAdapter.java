/*
 * Base for RecyclerView adapters over a list set from outside, giving subclasses the context and
 * inflater for making rows and a click listener they can call. setData swaps the list and redraws
 * all rows; the count stays 0 until data is set.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;

import java.util.List;

/**
 * A list of a gadget's items from Realm, with a listener for taps on them.
 */
public abstract class BaseRealmAdapter<T> extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    private final Context mContext;
    private final LayoutInflater mInflater;
    private List<T> mData;
    private OnItemClickListener<T> mOnItemClickListener;

    public BaseRealmAdapter(Context context) {
        mContext = context;
        mInflater = LayoutInflater.from(context);
    }

    public Context getContext() {
        return mContext;
    }

    public LayoutInflater getInflater() {
        return mInflater;
    }

    public void setData(List<T> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public T getItem(int position) {
        // Throws when no data has been set or the position is out of range, so callers stay within
        // getItemCount.
        return mData.get(position);
    }

    @Override
    public int getItemCount() {
        return mData == null ? 0 : mData.size();
    }

    public OnItemClickListener<T> getOnItemClickListener() {
        return mOnItemClickListener;
    }

    public void setOnItemClickListener(OnItemClickListener<T> onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public interface OnItemClickListener<T> {

        void onItemClick(int position, T item);
    }
}
