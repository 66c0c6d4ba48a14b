package com.lannoren.appmakerstorenative.utils;

import android.app.Activity;
import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.Nullable;
import android.widget.ImageView;

import com.bumptech.glide.Glide;

import java.io.File;

/**
 * Image loading through Glide; a missing context or a destroyed activity loads nothing.
 */
public final class Glider {

    private Glider() {
    }

    public static void show(@Nullable Context context, @Nullable String url, ImageView imageView) {
        if (canLoad(context)) {
            // Glide.with ties the load to the activity's lifecycle when the context is an
            // activity.
            Glide.with(context).load(url).into(imageView);
        }
    }

    public static void show(@Nullable Context context, @Nullable File file, ImageView imageView) {
        if (canLoad(context)) {
            Glide.with(context).load(file).into(imageView);
        }
    }

    /** The placeholder shows while the image loads. */
    public static void showWithPlaceholder(@Nullable Context context, @Nullable String url,
                                           ImageView imageView, @DrawableRes int placeholder) {
        if (canLoad(context)) {
            // placeholder is a drawable resource id.
            Glide.with(context).load(url).placeholder(placeholder).into(imageView);
        }
    }

    /** Glide refuses a load for a destroyed activity. */
    private static boolean canLoad(@Nullable Context context) {
        // A null context has nothing to load with.
        if (context == null) {
            return false;
        }
        // Other contexts, such as the application, always pass; only an activity can be destroyed.
        return !(context instanceof Activity) || !((Activity) context).isDestroyed();
    }
}
