/*
 * Lists points information per source in a RecyclerView, optionally preceded by a summary header.
 * If the shared-points setting is on when the adapter is built, the constructor reads shared
 * totals from the user Realm record with gadgetId 0, and the list gets one header row showing
 * earned, spent and available points; entries then show only their earned count. Without that
 * setting there is no header and each entry shows earned, spent and available counts. Entries are
 * read from a LongSparseArray by index, so the display order follows the array's ascending key
 * order.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.user_realm.PointDetails;
import com.lannoren.appmakerstorenative.fragments.login.LoginPointsListFragment;
import com.lannoren.appmakerstorenative.managers.RealmUtils;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;

import io.realm.Realm;

public class PointsAdapter extends RecyclerView.Adapter<PointsAdapter.ViewHolder> {

    /**
     * Separate view types keep header and item layouts from being recycled into each other.
     */
    private static final int TYPE_ITEM = 2;
    private static final int TYPE_HEADER = 1;

    private Context mContext;
    private LongSparseArray<LoginPointsListFragment.PointsInfo> mData;
    private OnItemClickListener mOnItemClickListener;
    private int sharedEarned;
    private int sharedSpent;
    private int sharedAvailable;
    private boolean isSharedTAPoints;

    public PointsAdapter(Context context) {
        mContext = context;

        // Read once, so changing the setting later does not affect an existing adapter.
        isSharedTAPoints = AppContentSettings.getInstance().isSharedTAPoints();

        if (isSharedTAPoints) {
            // The Realm is opened and closed within the constructor, so the three counts are
            // copied into fields before closing; if no record matches, they stay 0.
            Realm userRealm = RealmUtils.getUserRealm();

            PointDetails details = userRealm.where(PointDetails.class)
                    .equalTo("gadgetId", 0L)
                    .findFirst();

            if (details != null) {
                sharedAvailable = details.getAvailable();
                sharedEarned = details.getTotal();
                sharedSpent = details.getSpent();
            }

            userRealm.close();
        }
    }

    public void setData(LongSparseArray<LoginPointsListFragment.PointsInfo> data) {
        mData = data;
        notifyDataSetChanged();
    }

    @Override
    public int getItemViewType(int position) {
        // With the shared header, position 0 is the header and position 1 maps to valueAt(0);
        // without it, positions map directly.
        if (position < getHeadersCount()) {
            return TYPE_HEADER;
        }
        return TYPE_ITEM;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_login_points_list_header, parent, false);
            return new ViewHolder(v);
        } else {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_login_points_list_item, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        if (holder.getItemViewType() == TYPE_HEADER) {
            setHeaderView(holder, pos);
        } else {
            setItemView(holder, pos);
        }
    }

    /**
     * The header shows the shared totals read in the constructor, one per line in the form "label:
     * value".
     */
    private void setHeaderView(ViewHolder holder, final int pos) {
        String sSharedEarned = mContext.getString(R.string.total_earned_points) + ": " + sharedEarned;
        String sSharedSpent = mContext.getString(R.string.total_spent_points) + ": " + sharedSpent;
        String sSharedAvailable = mContext.getString(R.string.total_available_points) + ": " + sharedAvailable;

        holder.tvDescription.setText(sSharedEarned + "\n" + sSharedSpent + "\n" + sSharedAvailable);
    }

    private void setItemView(ViewHolder holder, final int pos) {
        // Subtracting the header count turns the adapter position into an index into mData.
        LoginPointsListFragment.PointsInfo item = mData.valueAt(pos - getHeadersCount());

        holder.tvTitle.setText(item.getTitle());
        // Amount and currency are joined without a space, e.g. 10 and "EUR" give "10EUR"; together
        // with the reward they fill the formatted description string.
        String pointsRate = item.getAmountForPoints() + item.getCurrency();
        StringBuilder s = new StringBuilder(mContext.getString(R.string.total_points_item_description, item.getPointsReward(), pointsRate));

        PointDetails pointDetails = item.getPointDetails();
        int total = 0;
        int available = 0;
        int spent = 0;
        // An entry without point details shows every count as 0.
        if (pointDetails != null) {
            total = pointDetails.getTotal();
            spent = pointDetails.getSpent();
            available = pointDetails.getAvailable();
        }

        s.append("\n").append(mContext.getString(R.string.earned_points_item_description)).append(": ").append(total);

        // With shared points, spent and available counts appear only once, in the header, so
        // entries list just their earned points.
        if (!isSharedTAPoints) {
            s.append("\n").append(mContext.getString(R.string.spent_points_item_description)).append(": ").append(spent);
            s.append("\n").append(mContext.getString(R.string.available_points_item_description)).append(": ").append(available);
        }

        holder.tvDescription.setText(s.toString());

        // Every entry reports the same callback, with no argument identifying the entry.
        holder.llContainer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (mOnItemClickListener != null) {
                    mOnItemClickListener.onItemClick();
                }
            }
        });
    }

    private int getHeadersCount() {
        return isSharedTAPoints ? 1 : 0;
    }

    @Override
    public int getItemCount() {
        // Before setData is called, only the header, if any, is counted.
        return mData == null ? getHeadersCount() : mData.size() + getHeadersCount();
    }

    public void setOnItemClickListener(OnItemClickListener onItemClickListener) {
        mOnItemClickListener = onItemClickListener;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvDescription;
        TextView tvTitle;
        LinearLayout llContainer;

        public ViewHolder(View itemView) {
            super(itemView);

            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvDescription = (TextView) itemView.findViewById(R.id.tvDescription);
            llContainer = (LinearLayout) itemView.findViewById(R.id.llContainer);
        }
    }

    public interface OnItemClickListener {
        void onItemClick();
    }
}
