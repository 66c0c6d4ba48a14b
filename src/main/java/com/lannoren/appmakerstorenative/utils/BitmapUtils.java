/*
 * Scales images for display while guarding against running out of memory. Both resizeAndCrop
 * overloads pick a sample size from the ratio of image size to target size and estimate the
 * decoded size at 4 bytes per pixel. When freeMemory reports less than that estimate they halve
 * the target, then center-crop with ThumbnailUtils, returning null on OutOfMemoryError. The
 * file-path overload also reads the EXIF orientation and rotates the result. drawableToBitmap
 * renders a drawable into a bitmap.
 */
package com.lannoren.appmakerstorenative.utils;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.media.ExifInterface;
import android.media.ThumbnailUtils;
import android.os.Debug;
import android.util.Log;

import java.io.ByteArrayOutputStream;
import java.io.IOException;

public class BitmapUtils {
    public static Bitmap resizeAndCrop(Bitmap source, int maxWidth, int maxHeight) {

        ByteArrayOutputStream baos = new ByteArrayOutputStream();
        source.compress(Bitmap.CompressFormat.PNG, 100, baos);
        byte[] imageData = baos.toByteArray();

        BitmapFactory.Options options = new BitmapFactory.Options();
        // Re-encoding to PNG and decoding fills the options with the source's width and height.
        // This bitmap is decoded at full size, so the sample size below only feeds the memory
        // estimate.
        Bitmap bmp = BitmapFactory.decodeByteArray(imageData, 0, imageData.length, options);

        options.inJustDecodeBounds = true;
        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > maxWidth || height > maxHeight) {
            // The smaller rounded ratio is used: 4000x3000 into 1000x1000 gives ratios 4 and 3, so
            // the sample size is 3. A ratio that rounds to zero, as 400 into 1000 gives 0, is
            // raised to 1.
            final int heightRatio = Math.round((float) height / (float) maxHeight);
            final int widthRatio = Math.round((float) width / (float) maxWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);

            if (inSampleSize == 0) inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        // Estimated bytes for the sampled image at 4 bytes per pixel; for 4000x3000 with sample
        // size 3 that is 1333 * 1000 * 4 = 5,332,000.
        int bitmapMemorySize = (width / inSampleSize) * (height / inSampleSize) * 4;

        try {

            long availableMemory = freeMemory();

            if (availableMemory < bitmapMemorySize) {
                maxWidth /= 2;
                maxHeight /= 2;
            }

            // OPTIONS_RECYCLE_INPUT lets ThumbnailUtils recycle the decoded bitmap once the
            // thumbnail is made.
            return ThumbnailUtils.extractThumbnail(bmp, maxWidth, maxHeight,
                    ThumbnailUtils.OPTIONS_RECYCLE_INPUT);
        } catch (OutOfMemoryError e) {
            Log.e("BitmapDecode", "Decoding bitmap failed, Out of memory");
        }

        return null;
    }

    public static Bitmap resizeAndCrop(String filePath, int maxWidth, int maxHeight) {

        BitmapFactory.Options options = new BitmapFactory.Options();

        // Stays 0 when the EXIF data cannot be read, so the image is then left unrotated.
        int angle = 0;

        try {
            ExifInterface exif = new ExifInterface(filePath);

            int orientation = exif.getAttributeInt(ExifInterface.TAG_ORIENTATION, ExifInterface.ORIENTATION_NORMAL);

            angle = exifToDegrees(orientation);
        } catch (IOException e) {
            Log.e("BitmapUtils", "Cannot open EXIF from photo");
        }

        options.inJustDecodeBounds = true;
        // A bounds-only decode reads the size without allocating pixels.
        BitmapFactory.decodeFile(filePath, options);

        final int height = options.outHeight;
        final int width = options.outWidth;
        int inSampleSize = 1;

        if (width > maxWidth || height > maxHeight) {
            final int heightRatio = Math.round((float) height / (float) maxHeight);
            final int widthRatio = Math.round((float) width / (float) maxWidth);

            inSampleSize = Math.min(heightRatio, widthRatio);

            if (inSampleSize == 0) inSampleSize = 1;
        }

        options.inSampleSize = inSampleSize;
        options.inJustDecodeBounds = false;

        int bitmapMemorySize = (width / inSampleSize) * (height / inSampleSize) * 4;

        try {

            long availableMemory = freeMemory();

            if (availableMemory < bitmapMemorySize) {
                maxWidth /= 2;
                maxHeight /= 2;
            }

            // Unlike the other overload, here the sample size is applied, so the decoded bitmap is
            // already reduced before cropping.
            Bitmap bitmap = BitmapFactory.decodeFile(filePath, options);
            // EXIF rotation is applied after cropping, so for a 90 or 270 degree turn the crop
            // takes the target's height as its width, and the turn gives the target size.
            boolean sideways = angle == 90 || angle == 270;
            bitmap = ThumbnailUtils.extractThumbnail(bitmap, sideways ? maxHeight : maxWidth,
                    sideways ? maxWidth : maxHeight, ThumbnailUtils.OPTIONS_RECYCLE_INPUT);

            if (angle != 0) {
                Matrix matrix = new Matrix();
                matrix.preRotate(angle);
                // Rotates the cropped bitmap through a filtered matrix; a 180 degree turn keeps
                // the crop's dimensions.
                bitmap = Bitmap.createBitmap(bitmap, 0, 0, bitmap.getWidth(), bitmap.getHeight(),
                        matrix, true);
            }

            return bitmap;
        } catch (OutOfMemoryError e) {
            Log.e("BitmapDecode", "Decoding bitmap failed, Out of memory");
        }

        return null;
    }

    // Maximum heap size minus the currently allocated native heap
    public static long freeMemory() {
        return Runtime.getRuntime().maxMemory() - Debug.getNativeHeapAllocatedSize();
    }

    public static Bitmap drawableToBitmap(Drawable drawable) {
        // A BitmapDrawable that holds a bitmap is returned as that bitmap, with no drawing.
        if (drawable instanceof BitmapDrawable) {
            BitmapDrawable bitmapDrawable = (BitmapDrawable) drawable;
            if (bitmapDrawable.getBitmap() != null) {
                return bitmapDrawable.getBitmap();
            }
        }

        Bitmap bitmap;
        if (drawable.getIntrinsicWidth() <= 0 || drawable.getIntrinsicHeight() <= 0) {
            // Single color bitmap will be created of 1x1 pixel
            bitmap = Bitmap.createBitmap(1, 1, Bitmap.Config.ARGB_8888);
        } else {
            bitmap = Bitmap.createBitmap(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight(), Bitmap.Config.ARGB_8888);
        }

        Canvas canvas = new Canvas(bitmap);
        // The drawable is stretched to fill the whole bitmap, including the 1x1 case for drawables
        // without an intrinsic size.
        drawable.setBounds(0, 0, canvas.getWidth(), canvas.getHeight());
        drawable.draw(canvas);
        return bitmap;
    }

    private static int exifToDegrees(int exifOrientation) {
        // Only the three pure rotations map to degrees; normal, flipped and transposed
        // orientations give 0.
        if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_90) {
            return 90;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_180) {
            return 180;
        } else if (exifOrientation == ExifInterface.ORIENTATION_ROTATE_270) {
            return 270;
        }
        return 0;
    }
}
