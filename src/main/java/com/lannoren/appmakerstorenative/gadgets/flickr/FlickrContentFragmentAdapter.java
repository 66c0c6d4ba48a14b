/*
 * Feeds the Flickr grid with one recycled image cell per FlickrItem, loaded by Glide with a
 * placeholder while the image loads. The list is held by reference, and positions double as item
 * ids; the fragment passes the same list it later hands to the pager, so a clicked position maps
 * straight to a photo.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.bumptech.glide.Glide;

import java.util.List;

public class FlickrContentFragmentAdapter extends BaseAdapter {
    private LayoutInflater layoutInflater;
    private List<FlickrItem> data;
    private Context context;

    public FlickrContentFragmentAdapter(Context context, List<FlickrItem> data) {
        this.context = context;
        this.data = data;
        layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
    }

    @Override
    public int getCount() {
        return data.size();
    }

    @Override
    public Object getItem(int i) {
        return data.get(i);
    }

    @Override
    public long getItemId(int i) {
        return i;
    }

    @Override
    public View getView(int i, View convertView, ViewGroup parent) {
        View view = convertView;
        ViewHolder viewHolder;
        // A null convertView means there is no cell to reuse, so one is inflated and its ImageView
        // is cached in the tag. Reused cells read the holder back instead of searching the view
        // again.
        if(convertView == null){
            view = layoutInflater.inflate(R.layout.fragment_gadget_flickr_item, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.imageView = (ImageView)view.findViewById(R.id.imageView);
            view.setTag(viewHolder);
        }
        else{
            viewHolder = (ViewHolder)convertView.getTag();
        }

        FlickrItem flickrItem = data.get(i);
        String urlImageSmall = flickrItem.getUrlSmallImage();
        // The small image is preferred for thumbnails; when getUrlSmallImage is null, the full
        // image URL is loaded instead.
        if (urlImageSmall != null) {
            Glide.with(context)
                    .load(urlImageSmall)
                    .placeholder(R.drawable.photo_placeholder)
                    .into(viewHolder.imageView);
        } else {
            Glide.with(context)
                    .load(flickrItem.getUrlImage())
                    .placeholder(R.drawable.photo_placeholder)
                    .into(viewHolder.imageView);
        }

        return view;
    }

    class ViewHolder{
        ImageView imageView;
    }
}
