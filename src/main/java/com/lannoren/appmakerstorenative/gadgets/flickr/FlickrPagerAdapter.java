/*
 * Backs a ViewPager with one full-size ImageView per photo, filled by Glide, and controls a title
 * view and progress bar that sit outside the pager. instantiateItem starts each page's load, and
 * the Glide listener adds that position to mLoaded whether the load succeeds or fails.
 * setPrimaryItem records the page on screen, sets the title, and hides the progress bar if that
 * page has already loaded. onLoaded hides the bar when the page on screen finishes loading later.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import android.content.Context;
import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.Target;
import com.lannoren.appmakerstorenative.R;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.Set;

/**
 * One page per photo, its large image; the shown page's title goes to the title view, and the
 * progress bar shows until that page's image has loaded.
 */
public class FlickrPagerAdapter extends PagerAdapter {

    private final Context mContext;
    private final ArrayList<FlickrItem> mItems;
    private final TextView mTitleView;
    private final ProgressBar mProgressBar;
    /**
     * Positions whose load has ended, whether it succeeded or failed. Entries are never removed,
     * not even when destroyItem drops the page.
     */
    private final Set<Integer> mLoaded = new HashSet<>();
    /**
     * -1 until the pager first reports a primary page, so no finished load can match it before
     * then.
     */
    private int mShown = -1;

    public FlickrPagerAdapter(Context context, ArrayList<FlickrItem> items, TextView titleView, ProgressBar progressBar) {
        mContext = context;
        mItems = items;
        mTitleView = titleView;
        mProgressBar = progressBar;
    }

    @Override
    public int getCount() {
        return mItems.size();
    }

    @Override
    public boolean isViewFromObject(View view, Object object) {
        // Each page's key object is the ImageView itself, as returned by instantiateItem.
        return view == object;
    }

    @Override
    public Object instantiateItem(ViewGroup container, final int position) {
        ImageView imageView = new ImageView(mContext);
        container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        Glide.with(mContext)
                .load(mItems.get(position).getUrlImage())
                .error(R.drawable.photo_placeholder)
                .listener(new RequestListener<String, GlideDrawable>() {
                    @Override
                    public boolean onException(Exception e, String model, Target<GlideDrawable> target, boolean isFirstResource) {
                        onLoaded(position);
                        // Returning false lets Glide put the error drawable or the loaded image
                        // into the view itself.
                        return false;
                    }

                    @Override
                    public boolean onResourceReady(GlideDrawable resource, String model, Target<GlideDrawable> target,
                                                   boolean isFromMemoryCache, boolean isFirstResource) {
                        onLoaded(position);
                        return false;
                    }
                })
                .into(imageView);
        return imageView;
    }

    @Override
    public void destroyItem(ViewGroup container, int position, Object object) {
        // Cancels any pending load for the view before it leaves the pager, so a late result does
        // not reach a discarded view.
        Glide.clear((View) object);
        container.removeView((View) object);
    }

    @Override
    public void setPrimaryItem(ViewGroup container, int position, Object object) {
        super.setPrimaryItem(container, position, object);
        // The pager can call this many times for the same page, so these updates must be cheap and
        // give the same result each time.
        mShown = position;
        mTitleView.setText(mItems.get(position).getTitle());
        mProgressBar.setVisibility(mLoaded.contains(position) ? View.GONE : View.VISIBLE);
    }

    private void onLoaded(int position) {
        mLoaded.add(position);
        // Only the page on screen controls the progress bar; loads of neighbouring pages are just
        // recorded.
        if (position == mShown) {
            mProgressBar.setVisibility(View.GONE);
        }
    }
}
