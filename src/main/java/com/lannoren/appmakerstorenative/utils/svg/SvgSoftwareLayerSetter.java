package com.lannoren.appmakerstorenative.utils.svg;

import android.graphics.drawable.PictureDrawable;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.request.RequestListener;
import com.bumptech.glide.request.target.ImageViewTarget;
import com.bumptech.glide.request.target.Target;

/**
 * Glide listener that draws the target ImageView in software while it shows an SVG picture,
 * since hardware layers cannot draw a Picture before API 23, and resets it when the load fails.
 * Returns false, so Glide still sets the result or the error drawable itself.
 */
public class SvgSoftwareLayerSetter<T> implements RequestListener<T, PictureDrawable> {

    @Override
    public boolean onException(Exception e, T model, Target<PictureDrawable> target, boolean isFirstResource) {
        ImageView view = getView(target);
        if (view != null) {
            // After a failure the view goes back to its default layer, so the error drawable draws
            // normally.
            view.setLayerType(View.LAYER_TYPE_NONE, null);
        }
        return false;
    }

    @Override
    public boolean onResourceReady(PictureDrawable resource, T model, Target<PictureDrawable> target,
                                   boolean isFromMemoryCache, boolean isFirstResource) {
        ImageView view = getView(target);
        if (view != null) {
            // Set before Glide puts the picture in, because this method returns false and Glide
            // sets it afterwards.
            view.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
        }
        return false;
    }

    private static ImageView getView(Target<PictureDrawable> target) {
        // Other targets have no ImageView to adjust, so nothing is changed for them.
        if (target instanceof ImageViewTarget) {
            return ((ImageViewTarget<?>) target).getView();
        }
        return null;
    }
}
