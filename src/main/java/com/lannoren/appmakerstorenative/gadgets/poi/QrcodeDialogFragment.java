/*
 * Shows one image from a URL in a dialog. newInstance stores the URL in the fragment's arguments,
 * and onCreateView reads it back to build the dialog's only view, a padded ImageView that Glide
 * fills. Keeping the URL in the arguments lets it survive the fragment being recreated by the
 * system.
 */
package com.lannoren.appmakerstorenative.gadgets.poi;

import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.DialogFragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.lannoren.appmakerstorenative.R;
import com.bumptech.glide.Glide;

/**
 * A dialog showing a POI's QR code image.
 */
public class QrcodeDialogFragment extends DialogFragment {

    private static final String ARG_IMAGE_URL = "image_url";

    /**
     * Use this factory rather than the constructor, because onCreateView looks for the URL only in
     * the arguments set here. A null URL is accepted.
     */
    public static QrcodeDialogFragment newInstance(@Nullable String imageUrl) {
        Bundle args = new Bundle();
        args.putString(ARG_IMAGE_URL, imageUrl);
        QrcodeDialogFragment fragment = new QrcodeDialogFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        ImageView imageView = new ImageView(getActivity());
        imageView.setAdjustViewBounds(true);
        int padding = getResources().getDimensionPixelSize(R.dimen.default_margin);
        imageView.setPadding(padding, padding, padding, padding);
        // A null URL leaves the image empty; Glide loads nothing for it.
        String imageUrl = getArguments() == null ? null : getArguments().getString(ARG_IMAGE_URL);
        Glide.with(this).load(imageUrl).into(imageView);
        return imageView;
    }
}
