package com.lannoren.appmakerstorenative.utils;

import android.content.Intent;
import android.net.Uri;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

/**
 * Lets the user pick an image for a fragment: the picker's result comes back to the fragment's
 * onActivityResult with {@link #REQUEST_GALLERY}, which hands it here for a local copy of the file.
 */
public class ChooseImageHelper {

    public static final int REQUEST_CAMERA = 111;
    public static final int REQUEST_GALLERY = 112;

    private final Fragment mFragment;

    public ChooseImageHelper(Fragment fragment) {
        mFragment = fragment;
    }

    public void selectImage() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT).setType("image/*");
        // With a null title the chooser shows the system's default title.
        mFragment.startActivityForResult(Intent.createChooser(intent, null), REQUEST_GALLERY);
    }

    /** The picked image copied to a local file: its path, or null when nothing usable came back. */
    @Nullable
    public String onActivityResult(int requestCode, @Nullable Intent data) {
        // Other request codes give null, so the fragment may pass every result here. A cancelled
        // pick comes with no data and also gives null.
        if (requestCode != REQUEST_GALLERY || data == null || data.getData() == null
                || mFragment.getActivity() == null) {
            return null;
        }
        Uri uri = data.getData();
        // The timestamp gives each pick its own cache file. The .jpg suffix is used whatever type
        // was picked.
        File file = new File(mFragment.getActivity().getCacheDir(), "picked_image_" + System.currentTimeMillis() + ".jpg");
        try (InputStream in = mFragment.getActivity().getContentResolver().openInputStream(uri);
             OutputStream out = new FileOutputStream(file)) {
            // A provider may return no stream; nothing is copied then.
            if (in == null) {
                return null;
            }
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the stream, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            // The caller gets a file it can read directly, independent of the picked uri's
            // provider.
            return file.getAbsolutePath();
        } catch (IOException e) {
            return null;
        }
    }

    /** The gallery picker needs no permission. */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
    }
}
