/*
 * Shows a list of ratings in a RecyclerView, with an optional header view placed at position 0
 * ahead of the rating rows. When a header is set, every rating row shifts down by one, so adapter
 * positions are mapped back to list indices by subtracting the header count. setHeaderView does
 * not notify the adapter, so a newly set header only appears on the next refresh, such as setData.
 * Each row shows the name, comment and creation date, and passes the rating, a fixed image size
 * and the image URL to a RatingView.
 */
package com.lannoren.appmakerstorenative.adapters;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.realm.InfoRating;
import com.lannoren.appmakerstorenative.view.RatingView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class InfoRatingsAdapter extends RecyclerView.Adapter<InfoRatingsAdapter.ViewHolder> {

    /**
     * View type reported for the header position; all other rows use the default type returned by
     * the superclass.
     */
    public static final int TYPE_HEADER = 1;

    private Context mContext;
    private List<InfoRating> mData;

    private SimpleDateFormat dateFormat = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
    private int mRatingImageSize;
    private String mImageUrl;
    private View headerView;

    public InfoRatingsAdapter(Context context, String ratingImageUrl) {
        mContext = context;
        mRatingImageSize = mContext.getResources()
                .getDimensionPixelSize(R.dimen.info_gadget_small_rating_img_size);
        mImageUrl = ratingImageUrl;
    }

    public void setData(List<InfoRating> data) {
        mData = data;
        notifyDataSetChanged();
    }

    public void setHeaderView(View view) {
        this.headerView = view;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_HEADER) {
            return new ViewHolder(headerView);
        } else {
            View v = LayoutInflater.from(mContext)
                    .inflate(R.layout.fragment_gadget_information_ratings_list_item, parent, false);
            return new ViewHolder(v);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With a header, position 0 is the header and position 1 binds mData.get(0).
        if (getHeadersCount() > 0 && position < getHeadersCount()) {
            return TYPE_HEADER;
        }
        return super.getItemViewType(position);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, final int pos) {
        // Header content is supplied ready-made by the caller, so nothing is bound here.
        if (holder.getItemViewType() == TYPE_HEADER) {
            return;
        }

        InfoRating item = mData.get(pos - getHeadersCount());

        holder.tvTitle.setText(item.getName());
        holder.tvMessage.setText(item.getComment());

        // createdAt is treated as seconds since the epoch; multiplying by 1000L in long arithmetic
        // gives milliseconds, e.g. 1000 becomes 1,000,000.
        Date d = new Date(item.getCreatedAt() * 1000L);

        holder.tvDate.setText(dateFormat.format(d));

        // A rate below 1, such as 0, is shown as a rating of 1.
        int rating = Math.max(1, item.getRate());
        holder.ratingView.setHeight(mRatingImageSize);
        holder.ratingView.setRating(rating);
        holder.ratingView.loadImage(mImageUrl);
    }

    @Override
    public int getItemCount() {
        // Before setData is called, only the header, if any, is counted.
        return mData == null ? getHeadersCount() : (mData.size() + getHeadersCount());
    }

    private int getHeadersCount() {
        // At most one header is supported.
        return headerView == null ? 0 : 1;
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {

        TextView tvTitle;
        TextView tvMessage;
        TextView tvDate;
        RatingView ratingView;

        public ViewHolder(View itemView) {
            super(itemView);

            // For a header holder these lookups run against the caller's view and may find
            // nothing; those fields are never read, because binding returns early for headers.
            tvTitle = (TextView) itemView.findViewById(R.id.tvTitle);
            tvMessage = (TextView) itemView.findViewById(R.id.tvMessage);
            tvDate = (TextView) itemView.findViewById(R.id.tvDate);
            ratingView = (RatingView) itemView.findViewById(R.id.ratingView);
        }
    }
}
