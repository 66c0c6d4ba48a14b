/*
 * Binds RealmYouTubeItem rows from BaseRealmAdapter into a RecyclerView grid. onCreateViewHolder
 * inflates a cell, and onBindViewHolder sets the title and loads the high-quality thumbnail built
 * from the item's movie key, with a placeholder. It also reports taps to the adapter's item click
 * listener.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.adapters.BaseRealmAdapter;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem;
import com.lannoren.appmakerstorenative.utils.Glider;

public class VideoAdapter extends BaseRealmAdapter<RealmYouTubeItem> {
    public VideoAdapter(Context context) {
        super(context);
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = getInflater().inflate(R.layout.youtube_grid_item, parent, false);
        return new ViewHolder(view);
    }

    @Override
    public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
        ViewHolder vHolder = (ViewHolder) holder;
        RealmYouTubeItem youTubeItem = getItem(position);
        vHolder.tvTitle.setText(youTubeItem.getTitle());

        String thumbnailUrl = YouTubeUtils.INSTANCE.makeHqThumbnailUrl(youTubeItem.getMovieKey());
        Glider.showWithPlaceholder(getContext(), thumbnailUrl, vHolder.ivPicture, R.drawable.youtube);
        // The listener is looked up on each tap, so one set after binding still receives clicks;
        // the position comes from getAdapterPosition at tap time, so it follows moves made since
        // binding.
        vHolder.itemView.setOnClickListener(v -> {
            if (getOnItemClickListener() != null) {
                getOnItemClickListener().onItemClick(holder.getAdapterPosition(), youTubeItem);
            }
        });
    }

    public static class ViewHolder extends RecyclerView.ViewHolder {
        ImageView ivPicture;
        TextView tvTitle;

        /**
         * Looks cells up by the platform ids icon and text1, which the youtube_grid_item layout
         * must use.
         */
        public ViewHolder(View itemView) {
            super(itemView);
            ivPicture = (ImageView) itemView.findViewById(android.R.id.icon);
            tvTitle = (TextView) itemView.findViewById(android.R.id.text1);
        }
    }
}
