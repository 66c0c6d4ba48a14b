/*
 * Displays one image from a URL at full resolution in a pinch-zoomable ImageViewTouch. The
 * fragment is hosted in a ThemedActivity, which the static start method launches with the URL as
 * an argument. Glide loads the image as a bitmap, and a shared request listener hides the progress
 * bar when loading ends, also showing an error toast on failure.
 */
package com.lannoren.appmakerstorenative.fragments

import android.content.Context
import android.graphics.Bitmap
import android.os.Bundle
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ProgressBar
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.ThemedActivity
import com.lannoren.appmakerstorenative.utils.Toaster
import com.bumptech.glide.Glide
import com.bumptech.glide.request.RequestListener
import com.bumptech.glide.request.target.Target
import it.sephiroth.android.library.imagezoom.ImageViewTouch

class ZoomImageViewerFragment : BaseAppFragment() {
    /**
     * Assigned in onViewCreated before the Glide load starts, so the listener callbacks can use
     * it.
     */
    private lateinit var progressBar: ProgressBar

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.activity_zoom_image_viewer, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val imageUrl = arguments?.getString(ARG_IMAGE_URL)
        val ivPicture = view.findViewById<ImageViewTouch>(R.id.ivPicture)
        progressBar = view.findViewById(R.id.progressBar)
        // SIZE_ORIGINAL on both axes keeps the bitmap at its source size instead of scaling it to
        // the view, preserving detail for zooming.
        Glide.with(this@ZoomImageViewerFragment).load(imageUrl)
                .asBitmap()
                .override(Target.SIZE_ORIGINAL, Target.SIZE_ORIGINAL)
                .listener(mRequestListener)
                .into(ivPicture)
    }

    private val mRequestListener = object : RequestListener<String, Bitmap> {
        override fun onException(e: Exception, model: String, target: Target<Bitmap>, isFirstResource: Boolean): Boolean {
            Toaster.showLong(activity, R.string.error_request_error)
            progressBar.visibility = View.GONE
            // Returning false lets Glide carry on with its default handling of the target.
            return false
        }

        override fun onResourceReady(resource: Bitmap, model: String, target: Target<Bitmap>, isFromMemoryCache: Boolean, isFirstResource: Boolean): Boolean {
            progressBar.visibility = View.GONE
            return false
        }
    }

    companion object {

        private val ARG_IMAGE_URL = "arg_image_url"

        /**
         * Starts ZoomImageViewerFragment using ThemedActivity
         *
         * @param context  any context to invoke new activity
         * @param imageUrl image url to display full image
         */
        fun start(context: Context, imageUrl: String) {
            val args = Bundle()
            args.putString(ARG_IMAGE_URL, imageUrl)
            // The fragment is passed by class name together with the args bundle, for
            // ThemedActivity to host.
            val fragmentName = ZoomImageViewerFragment::class.java.name
            val intent = ThemedActivity.getStartIntent(context, fragmentName, args)
            context.startActivity(intent)
        }
    }
}
