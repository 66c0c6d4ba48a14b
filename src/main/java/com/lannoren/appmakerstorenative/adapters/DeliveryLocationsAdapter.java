/*
 * Lists delivery locations and tracks which one is selected. A tap records the location as
 * selected and hands it to the listener; processActivityResult later merges
 * DeliveryLocationFragment's result into the list. Rows are matched by identity or by server id
 * through indexOf, which both binding and result handling use.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.support.v7.widget.RecyclerView;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.DeliveryLocation;
import com.lannoren.appmakerstorenative.fragments.DeliveryLocationFragment;

import java.util.ArrayList;
import java.util.List;

import kotlin.Unit;
import kotlin.jvm.functions.Function1;

/**
 * The user's delivery locations, each row its title and address; a tap hands the location to the
 * listener. The selected location is checked; with the edit icon shown, rows show that instead.
 */
public class DeliveryLocationsAdapter extends RecyclerView.Adapter<DeliveryLocationsAdapter.ViewHolder> {

    private final FragmentActivity mActivity;
    private final Function1<? super DeliveryLocation, Unit> mListener;
    /**
     * Never null: setData turns a null list into an empty one.
     */
    private List<DeliveryLocation> mData = new ArrayList<>();
    private DeliveryLocation mSelectedLocation;
    private boolean mShowEditIcon;

    public DeliveryLocationsAdapter(FragmentActivity activity, Function1<? super DeliveryLocation, Unit> listener) {
        mActivity = activity;
        mListener = listener;
    }

    public List<DeliveryLocation> getData() {
        return mData;
    }

    public void setData(DeliveryLocation.DeliveryLocationList data) {
        // The passed list object itself is kept, so processActivityResult adds to and removes from
        // it in place.
        mData = data == null ? new ArrayList<DeliveryLocation>() : data;
        notifyDataSetChanged();
    }

    public DeliveryLocation getSelectedLocation() {
        return mSelectedLocation;
    }

    public void setSelectedLocation(DeliveryLocation location) {
        mSelectedLocation = location;
        notifyDataSetChanged();
    }

    public void setShowEditIcon(boolean showEditIcon) {
        mShowEditIcon = showEditIcon;
        notifyDataSetChanged();
    }

    /**
     * Applies DeliveryLocationFragment's result: a created location is added, an updated one
     * replaces the row it was opened from, a removed one leaves the list.
     */
    public void processActivityResult(int resultCode, Intent data) {
        // A missing intent or extra leaves the list unchanged.
        DeliveryLocation location = data == null ? null
                : data.getParcelableExtra(DeliveryLocationFragment.Companion.getARG_DELIVERY_LOCATION());
        if (location == null) {
            return;
        }
        // A location not saved on the server (id 0) is the one last tapped or selected.
        int index = indexOf(location.getId() != 0 ? location : mSelectedLocation);
        // Example: an update with id 0 for the row last tapped at index 2 resolves through
        // mSelectedLocation to index 2 and replaces it; a created location is appended whatever
        // the index.
        if (resultCode == DeliveryLocationFragment.Companion.getRESULT_CODE_CREATE()) {
            mData.add(location);
        } else if (resultCode == DeliveryLocationFragment.Companion.getRESULT_CODE_UPDATE() && index >= 0) {
            mData.set(index, location);
        } else if (resultCode == DeliveryLocationFragment.Companion.getRESULT_CODE_REMOVE() && index >= 0) {
            mData.remove(index);
        }
        notifyDataSetChanged();
    }

    private int indexOf(DeliveryLocation location) {
        // The null check in the loop condition gives -1 for a null location, as when nothing is
        // selected yet.
        for (int i = 0; location != null && i < mData.size(); i++) {
            DeliveryLocation item = mData.get(i);
            // Identity matches unsaved locations, which all share id 0; the id test matches a
            // saved one even when the result is a new object, so a result with id 7 finds the row
            // with id 7.
            if (item == location || location.getId() != 0 && item.getId() == location.getId()) {
                return i;
            }
        }
        return -1;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new ViewHolder(LayoutInflater.from(mActivity).inflate(R.layout.fragment_login_profile_item, parent, false));
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        final DeliveryLocation location = mData.get(position);
        holder.tvTitle.setText(location.getTitle());
        holder.tvSubtitle.setText(TextUtils.isEmpty(location.getAddress()) ? location.getCity() : location.getAddress());
        // The edit icon takes precedence over the check mark; icon 0 clears the right-hand
        // drawable a recycled row may still carry.
        int icon = mShowEditIcon ? android.R.drawable.ic_menu_edit
                : position == indexOf(mSelectedLocation) ? android.R.drawable.checkbox_on_background : 0;
        holder.tvTitle.setCompoundDrawablesWithIntrinsicBounds(0, 0, icon, 0);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Set without redrawing, so the check mark moves only on the next notify; the
                // listener already sees the new selection.
                mSelectedLocation = location;
                mListener.invoke(location);
            }
        });
    }

    @Override
    public int getItemCount() {
        return mData.size();
    }

    static class ViewHolder extends RecyclerView.ViewHolder {

        final TextView tvTitle;
        final TextView tvSubtitle;

        ViewHolder(View itemView) {
            super(itemView);
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvSubtitle = (TextView) itemView.findViewById(R.id.tvSubtitle);
        }
    }
}
