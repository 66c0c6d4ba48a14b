/*
 * Shows a single image inside a dialog. The image URL is stored in the arguments by newInstance
 * and loaded by Glide into a padded ImageView, which is the dialog's whole content.
 */
package com.lannoren.appmakerstorenative.gadgets.employees

import android.os.Bundle
import android.support.v4.app.DialogFragment
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import com.bumptech.glide.Glide
import com.lannoren.appmakerstorenative.R

/**
 * A dialog showing an employee's QR code image.
 */
class EmployeesQrcodeDialogFragment : DialogFragment() {

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val imageView = ImageView(activity)
        // adjustViewBounds keeps the image's aspect ratio when the view resizes to fit it.
        imageView.adjustViewBounds = true
        val padding = resources.getDimensionPixelSize(R.dimen.default_margin)
        imageView.setPadding(padding, padding, padding, padding)
        // Glide.with(this) ties the load to this fragment's lifecycle, so the load is paused and
        // cleared along with the fragment.
        Glide.with(this).load(arguments?.getString(ARG_IMAGE_URL)).into(imageView)
        return imageView
    }

    companion object {
        private const val ARG_IMAGE_URL = "image_url"

        /**
         * The URL travels in the arguments, not in a field, so it is still there when the system
         * recreates the fragment.
         */
        fun newInstance(imageUrl: String): EmployeesQrcodeDialogFragment {
            val fragment = EmployeesQrcodeDialogFragment()
            fragment.arguments = Bundle().apply { putString(ARG_IMAGE_URL, imageUrl) }
            return fragment
        }
    }
}
