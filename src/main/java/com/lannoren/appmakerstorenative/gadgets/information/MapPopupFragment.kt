/*
 * Shows a popup for one information item on a map, with its title, address, optional photo, a
 * phone button, an average rating and, for team members, a delete button. onViewCreated reads the
 * arguments into fields before filling the views, because setViews, getPhone and every click
 * handler rely on item, gadgetId and phone being set. All clicks go through onClick. Route and
 * delete tell the host activity through MapPopupCallback when it implements it, then close the
 * popup. Tapping the outer container closes the popup, and tapping the details area opens
 * InformationMainFragment in GadgetActivity.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.os.Bundle
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.Button
import android.widget.ImageButton
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.GadgetActivity
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.realm.RealmContact
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.utils.IntentUtils
import com.lannoren.appmakerstorenative.view.RatingView
import com.bumptech.glide.Glide
import io.realm.Realm

class MapPopupFragment : BaseAppFragment(), View.OnClickListener {

    private var item: RealmInformationItem? = null
    private var gadgetId: Long = 0

    /**
     * Set once by setViews, so the phone button dials the same number whose presence made the
     * button visible.
     */
    private var phone: String? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        return inflater.inflate(R.layout.fragment_map_popup, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        extractArgs()
        setViews()
        requireView().findViewById<Button>(R.id.btnRoute).setOnClickListener(this)
        requireView().findViewById<Button>(R.id.btnPhone).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.flRootContainer).setOnClickListener(this)
        requireView().findViewById<RelativeLayout>(R.id.rlDetailsContainer).setOnClickListener(this)
    }

    private fun extractArgs() {
        // Throws if the fragment has no arguments. newInstance always sets them, storing gadget_id
        // under the same literal key.
        gadgetId = arguments!!.getLong("gadget_id")
        item = arguments!!.getParcelable(ARG_ITEM)
    }

    private fun setViews() {
        if (item != null) {
            requireView().findViewById<TextView>(R.id.tvTitle).text = item!!.title
            requireView().findViewById<TextView>(R.id.tvAddress).text = item!!.address
            val url = item!!.originalPhoto
            // The icon is loaded and shown only for a non-empty URL; otherwise it keeps the
            // visibility set in the layout.
            if (!TextUtils.isEmpty(url)) {
                Glide.with(this)
                        .load(url)
                        .into(requireView().findViewById<ImageView>(R.id.ivIcon)!!)
                requireView().findViewById<ImageView>(R.id.ivIcon).visibility = View.VISIBLE
            }
            phone = getPhone()
            if (!TextUtils.isEmpty(phone)) {
                requireView().findViewById<Button>(R.id.btnPhone).visibility = View.VISIBLE
            }

            // rating
            if (item!!.ratings != null && !item!!.ratings.isEmpty()) {
                requireView().findViewById<LinearLayout>(R.id.llRating).visibility = View.VISIBLE
                requireView().findViewById<RatingView>(R.id.ratingView).height = resources.getDimensionPixelSize(R.dimen.info_gadget_small_rating_img_size)
                requireView().findViewById<RatingView>(R.id.ratingView).rating = RatingBarUtils.getAverageRating(item!!.ratings)
                requireView().findViewById<RatingView>(R.id.ratingView).loadImage(RatingBarUtils.getImageUrl(realm,
                        item!!.gadgetId))
                requireView().findViewById<TextView>(R.id.tvRatingsCount).text = "(" + item!!.ratings.size + ")"
            }

            // team members may delete non-category items
            val user = RealmUser.getUser()
            // The delete listener is attached only here, so onClick can reach deleteItem only for
            // a team member viewing a non-category item.
            if (user != null && user.isTeamMember && !item!!.isCategory) {
                requireView().findViewById<ImageButton>(R.id.btnDelete).visibility = View.VISIBLE
                requireView().findViewById<ImageButton>(R.id.btnDelete).setOnClickListener(this)
            }
        }
    }

    private fun getPhone(): String? {
        var contact: RealmContact?
        if (item != null) {
            if (item!!.contacts != null) {
                // The first contact whose itemType is "phone" is used. The result is null when no
                // contact matches, the list is null or item is null.
                contact = item!!.contacts.firstOrNull { it.itemType == "phone" }
                return contact?.value
            }
        }
        return null
    }

    override fun onClick(v: View) {
        when (v.id) {
            R.id.btnRoute -> route()
            R.id.btnDelete -> deleteItem()
            R.id.btnPhone -> IntentUtils.callPhone(activity, phone)
            // Pops synchronously, while route and deleteItem schedule the pop with popBackStack.
            R.id.flRootContainer -> fragmentManager?.popBackStackImmediate()
            R.id.rlDetailsContainer -> openItemDetails()
        }
    }

    private fun route() {
        // Needs item and both of its coordinates to be non-null, since the !! operators throw on
        // any null.
        if (activity is MapPopupCallback) {
            (activity as MapPopupCallback).route(item!!.latitude!!, item!!.longitude!!)
        }
        fragmentManager?.popBackStack()
    }

    private fun deleteItem() {
        // The callback is told of the removal by id before the stored record is deleted.
        if (activity is MapPopupCallback) {
            (activity as MapPopupCallback).onItemRemove(item!!.id)
        }

        realm.executeTransaction(object : Realm.Transaction {
            override fun execute(realm: Realm) {
                // The stored record is found by id. If no record matches, nothing is deleted, but
                // the popup still closes.
                val storedItem = realm.where(RealmInformationItem::class.java).equalTo("id", item!!.id).findFirst()
                if (storedItem != null) {
                    // Removes the item with its related objects; afterwards it can no longer be used.
                    storedItem.deleteCascade()
                }
            }
        })
        fragmentManager?.popBackStack()
    }

    private fun openItemDetails() {
        if (item == null) {
            return
        }
        // Passes the gadget id on under the same key newInstance uses, along with the item's id
        // and the item itself as the header.
        val args = Bundle()
        args.putLong("gadget_id", gadgetId)
        args.putLong("param_id", item!!.id)
        args.putParcelable(InformationMainFragment.ARG_HEADER_ITEM, item)
        GadgetActivity.start(activity!!, InformationMainFragment::class.java.name, args)
    }

    /**
     * The host activity may implement this. Each method is called only after an is-check on the
     * activity, so a host without it just gets the popup closed.
     */
    interface MapPopupCallback {
        fun route(latitude: Double, longitude: Double)

        fun onItemRemove(itemId: Long)
    }

    companion object {

        val ARG_ITEM = "arg_item"
        val ARG_ITEM_ID = "arg_item_id"

        /**
         * With the default null item, setViews leaves the layout as inflated and openItemDetails
         * returns early.
         */
        fun newInstance(gadgetId: Long, item: RealmInformationItem? = null): MapPopupFragment {
            val args = Bundle()
            args.putLong("gadget_id", gadgetId)
            args.putParcelable(ARG_ITEM, item)
            val fragment = MapPopupFragment()
            fragment.arguments = args
            return fragment
        }
    }
}
