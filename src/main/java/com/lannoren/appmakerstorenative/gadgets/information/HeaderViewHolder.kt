/*
 * Binds one information item to a list header: title, HTML description, a zoomable photo, address,
 * tags, contact buttons, an optional map button and a rating row. Views are looked up once in
 * init. Each bind calls setHeaderView, then initRatingBar and initMapButton as needed.
 * setHeaderView clears the contact container, so a map button added before it would be lost.
 * Contact and map buttons share one inflated row layout and the theme's rounded button background.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.annotation.SuppressLint
import android.app.Activity
import android.content.Context
import android.support.v4.view.ViewCompat
import android.support.v7.widget.RecyclerView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.widget.Button
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.glide_transformations.LogoTransformation
import com.lannoren.appmakerstorenative.fragments.ZoomImageViewerFragment
import com.lannoren.appmakerstorenative.utils.AppThemeUtils
import com.lannoren.appmakerstorenative.utils.ListUtils
import com.lannoren.appmakerstorenative.view.CustomWebView
import com.lannoren.appmakerstorenative.view.RatingView
import com.bumptech.glide.Glide

import com.lannoren.appmakerstorenative.R

class HeaderViewHolder(headerView: View) : RecyclerView.ViewHolder(headerView) {

    private val tvTitle: TextView
    private val webViewDescription: CustomWebView
    private val tvTags: TextView
    private val ivPicture: ImageView
    private val tvAddress: TextView
    private val llContacts: LinearLayout
    private val llRating: LinearLayout
    private val btnRateIt: Button

    init {
        tvTitle = headerView.findViewById<View>(R.id.tvTitle) as TextView
        webViewDescription = headerView.findViewById<View>(R.id.webViewDescription) as CustomWebView
        tvTags = headerView.findViewById<View>(R.id.tvTags) as TextView
        ivPicture = headerView.findViewById<View>(R.id.ivPicture) as ImageView
        tvAddress = headerView.findViewById<View>(R.id.tvAddress) as TextView
        llContacts = headerView.findViewById<View>(com.lannoren.appmakerstorenative.R.id.llInformationContacts) as LinearLayout
        llRating = headerView.findViewById<View>(R.id.llRating) as LinearLayout
        btnRateIt = headerView.findViewById<View>(com.lannoren.appmakerstorenative.R.id.btnRateIt) as Button
    }

    /**
     * Every optional part is shown only when its data is non-empty and set to GONE otherwise. A
     * recycled holder would otherwise keep showing the previous item's views.
     */
    fun setHeaderView(context: Activity, item: RealmInformationItem) {
        // Without this, contact buttons from earlier binds would pile up on each rebind.
        llContacts.removeAllViews()

        val title = item.title
        val description = item.description
        val address = item.address

        tvTitle.text = title
        tvTitle.visibility = View.VISIBLE

        if (!TextUtils.isEmpty(description)) {
            webViewDescription.visibility = View.VISIBLE
            webViewDescription.loadData(description)
        } else {
            webViewDescription.visibility = View.GONE
        }

        val originalPhoto = item.originalPhoto


        if (!TextUtils.isEmpty(originalPhoto)) {
            ivPicture.visibility = View.VISIBLE
            Glide.with(context)
                    .load(originalPhoto)
                    .asBitmap()
                    .transform(LogoTransformation(context))
                    .into(ivPicture)
            // The click opens the original photo URL in the zoom viewer, not the transformed
            // bitmap shown here.
            ivPicture.setOnClickListener { view -> ZoomImageViewerFragment.start(context, originalPhoto) }
        } else {
            ivPicture.visibility = View.GONE
        }

        if (address != null && !TextUtils.isEmpty(address)) {
            tvAddress.visibility = View.VISIBLE
            tvAddress.text = address
        } else {
            tvAddress.visibility = View.GONE
        }

        initContacts(context, item)
        initTagsText(item)
    }

    /**
     * Only photo, address, description and title are hidden; tags, contacts and rating keep their
     * current visibility.
     */
    internal fun hideViews() {
        ivPicture.visibility = View.GONE
        tvAddress.visibility = View.GONE
        webViewDescription.visibility = View.GONE
        tvTitle.visibility = View.GONE
    }

    @SuppressLint("ResourceType")
    private fun initContacts(context: Activity, item: RealmInformationItem) {
        val contacts = item.contacts

        // With no contacts, llContacts visibility is left as the layout or an earlier bind set it.
        if (!ListUtils.isEmpty(contacts)) {
            llContacts.visibility = View.VISIBLE

            // Icons come from theme attributes so they follow the active theme. Each getDrawable
            // index matches its position in this array (0 email, 1 phone, 2 link), and the array
            // is recycled only after all three are read.
            val typedArray = context.theme.obtainStyledAttributes(intArrayOf(
                    com.lannoren.appmakerstorenative.R.attr.emailDrawable,
                    com.lannoren.appmakerstorenative.R.attr.phoneDrawable,
                    com.lannoren.appmakerstorenative.R.attr.linkDrawable
            ))

            val emailDrawable = typedArray.getDrawable(0)
            val phoneDrawable = typedArray.getDrawable(1)
            val linkDrawable = typedArray.getDrawable(2)
            typedArray.recycle()

            for (contact in contacts) {
                val button = getButtonView(context)

                val value = contact.value
                val type = contact.itemType

                // The listener keeps the raw value and type; normalization happens only when the
                // button is clicked.
                button.setOnClickListener(ContactClickListener(context, value, type))

                val title = button.findViewById<View>(com.lannoren.appmakerstorenative.R.id.text1) as TextView
                val textValue = button.findViewById<View>(com.lannoren.appmakerstorenative.R.id.text2) as TextView
                val icon = button.findViewById<View>(R.id.ivIcon) as ImageView

                title.setText(contact.label)
                textValue.setText(value)
                // Any type other than these three exact strings hides the icon. Each button is
                // freshly inflated, so no earlier icon needs resetting.
                when (type) {
                    "phone" -> icon.setImageDrawable(phoneDrawable)
                    "email" -> icon.setImageDrawable(emailDrawable)
                    "link" -> icon.setImageDrawable(linkDrawable)
                    else -> icon.visibility = View.GONE
                }

                llContacts.addView(button)
            }
        }
    }

    private fun initTagsText(item: RealmInformationItem) {
        val tags = item.tags

        // Visibility depends on the tags list, but the shown text comes from tagsFromList.
        if (!ListUtils.isEmpty(tags)) {
            tvTags.visibility = View.VISIBLE
            tvTags.text = item.tagsFromList
        } else {
            tvTags.visibility = View.GONE
        }
    }

    /**
     * Shows either a rate button when there are no ratings, or a star row for the average rating.
     * With no ratings and isItemRated true, the button shows the moderation notice and loses its
     * click listener. Otherwise the button calls onRateClick. With ratings present, for example
     * three of them, the row shows stars for RatingBarUtils' average followed by the text " (3)".
     * Tapping the row calls onRatingClick.
     */
    fun initRatingBar(context: Activity, item: RealmInformationItem, imageUrl: String?,
                      onItemClickListener: InformationFragmentAdapter.OnItemClickListener?,
                      isItemRated: Boolean) {
        val ratings = item.ratings

        if (ratings == null || ratings.isEmpty()) {
            if (isItemRated) {
                btnRateIt.setText(com.lannoren.appmakerstorenative.R.string.your_feedback_is_waiting_for_moderation)
                btnRateIt.setOnClickListener(null)
            } else {
                btnRateIt.setOnClickListener { onItemClickListener?.onRateClick(item) }
            }

            btnRateIt.visibility = View.VISIBLE
            llRating.visibility = View.GONE
        } else {
            // Clearing first keeps repeated binds from stacking several rating views in the row.
            llRating.removeAllViews()
            btnRateIt.visibility = View.GONE
            llRating.visibility = View.VISIBLE
            llRating.setOnClickListener { onItemClickListener?.onRatingClick(item) }

            val rating = RatingBarUtils.getAverageRating(ratings)

            // The dimension resource is read as whole pixels and sets the star image size.
            val starsSize = context.resources.getDimensionPixelSize(com.lannoren.appmakerstorenative.R.dimen.info_gadget_rating_img_size)
            val ratingView = RatingView(context, starsSize, rating)
            ratingView.loadImage(imageUrl)
            llRating.addView(ratingView)

            val ratingCountText = TextView(context)
            ratingCountText.text = " (${ratings.size})"
            ratingCountText.textSize = 21f
            llRating.addView(ratingCountText)
        }
    }

    /**
     * Inflated against llContacts so it gets that parent's layout params, but not attached.
     * Callers must add it with addView.
     */
    private fun getButtonView(context: Context): View {
        val inflater = context.getSystemService(Context.LAYOUT_INFLATER_SERVICE) as LayoutInflater
        val view = inflater.inflate(com.lannoren.appmakerstorenative.R.layout.fragment_gadget_info_contact_item,
                llContacts, false)

        ViewCompat.setBackground(view, AppThemeUtils.getRoundedButtonDrawable(context))
        return view
    }

    /**
     * Adds the map button only when both coordinates are non-null. It appends without clearing
     * llContacts, so it must run after setHeaderView, and each call adds another button.
     */
    fun initMapButton(context: Context, latitude: Double?, longitude: Double?,
                      onItemClickListener: InformationFragmentAdapter.OnItemClickListener?) {
        if (latitude != null && longitude != null) {
            llContacts.visibility = View.VISIBLE

            val typedArray = context.theme.obtainStyledAttributes(intArrayOf(com.lannoren.appmakerstorenative.R.attr.pinDrawable))

            val pinDrawable = typedArray.getDrawable(0)
            typedArray.recycle()

            val button = getButtonView(context)

            // The click only notifies the listener, which must already know the location because
            // no coordinates are passed along.
            button.setOnClickListener { onItemClickListener?.onMapClick() }

            (button.findViewById<View>(com.lannoren.appmakerstorenative.R.id.text1) as TextView).setText(com.lannoren.appmakerstorenative.R.string.poi_open_on_map)
            // The map button has only a label, so the second text line is hidden.
            button.findViewById<View>(com.lannoren.appmakerstorenative.R.id.text2).visibility = View.GONE
            (button.findViewById<View>(R.id.ivIcon) as ImageView).setImageDrawable(pinDrawable)

            llContacts.addView(button)
        }
    }
}
