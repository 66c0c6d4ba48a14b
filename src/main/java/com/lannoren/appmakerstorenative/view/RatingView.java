/*
 * Shows a rating as mRating images of mSize pixels in a row. Each setter stores its value and then
 * calls showImages, which rebuilds the whole row, so the setters may be called in any order and
 * the last call wins.
 */
package com.lannoren.appmakerstorenative.view;

import android.content.Context;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.bumptech.glide.Glide;
import com.lannoren.appmakerstorenative.R;

/**
 * A rating as a row of images, one for each point: the gadget's rating image, or a star.
 */
public class RatingView extends LinearLayout {

    private int mSize;
    private int mRating;
    private String mImageUrl;

    public RatingView(Context context, int size, int rating) {
        super(context);
        mSize = size;
        mRating = rating;
        showImages();
    }

    public RatingView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The XML constructor draws nothing, because mRating starts at 0; the row stays empty
        // until a setter runs.
        mSize = getResources().getDimensionPixelSize(R.dimen.info_gadget_small_rating_img_size);
    }

    public void setHeight(int height) {
        mSize = height;
        showImages();
    }

    public int getRating() {
        return mRating;
    }

    public void setRating(int rating) {
        mRating = rating;
        showImages();
    }

    public void loadImage(String imageUrl) {
        mImageUrl = imageUrl;
        showImages();
    }

    private void showImages() {
        // Clearing first makes each call rebuild the row rather than add to it: setRating(3) after
        // setRating(5) leaves three images, not eight. A rating of zero or below leaves the row
        // empty.
        removeAllViews();
        for (int i = 0; i < mRating; i++) {
            ImageView image = new ImageView(getContext());
            // Each image is a square of mSize pixels on each side; setHeight changes that size.
            image.setLayoutParams(new LayoutParams(mSize, mSize));
            // With a null or empty URL the local star is used. Otherwise Glide loads the URL into
            // each image, and the star shows until the download arrives.
            if (TextUtils.isEmpty(mImageUrl)) {
                image.setImageResource(R.drawable.ic_star_filled);
            } else {
                Glide.with(getContext()).load(mImageUrl).placeholder(R.drawable.ic_star_filled).into(image);
            }
            addView(image);
        }
    }
}
