/*
 * Loads an image as a view's background rather than its content. When Glide delivers the result,
 * its bitmap is wrapped in a new drawable placed by the app's gravity setting and faded in. The
 * view is held through a weak reference, so a view that is discarded before loading ends is
 * neither kept alive nor updated.
 */
package com.lannoren.appmakerstorenative.glide_transformations;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.support.v4.view.ViewCompat;
import android.view.View;
import android.view.animation.AnimationUtils;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.utils.AppContentSettings;
import com.bumptech.glide.load.resource.bitmap.GlideBitmapDrawable;
import com.bumptech.glide.load.resource.drawable.GlideDrawable;
import com.bumptech.glide.request.animation.GlideAnimation;
import com.bumptech.glide.request.target.SimpleTarget;

import java.lang.ref.WeakReference;

public class GlideBackgroundTarget extends SimpleTarget<GlideDrawable> {

    private WeakReference<View> mViewRef;

    public GlideBackgroundTarget(View view) {
        mViewRef = new WeakReference<>(view);
    }

    @Override
    public void onResourceReady(GlideDrawable drawable, GlideAnimation<? super GlideDrawable> anim) {
        View view = mViewRef.get();
        // Only GlideBitmapDrawable results are applied; any other GlideDrawable type leaves the
        // background unchanged.
        if (view != null && drawable instanceof GlideBitmapDrawable) {
            view.setVisibility(View.GONE);
            Bitmap bitmap = ((GlideBitmapDrawable) drawable).getBitmap();
            BitmapDrawable newDrawable = new BitmapDrawable(view.getResources(), bitmap);
            // The new BitmapDrawable exists so that gravity can control where the bitmap sits
            // within the view's bounds.
            newDrawable.setGravity(AppContentSettings.getInstance().getGravity());
            ViewCompat.setBackground(view, newDrawable);
            view.startAnimation(AnimationUtils.loadAnimation(view.getContext(), R.anim.ams_fade_in_fast));
            view.setVisibility(View.VISIBLE);
        }
    }
}
