/*
 * The gadget list screen. It watches the stored app content and rebuilds the whole list each time
 * that content changes. An async Realm query delivers the content, and showContent waits until
 * AppContentSettings reports the content ready. It then sets the title, the background colour and
 * image, and a fresh adapter whose header holds the logo and banners. A tap passes the gadget's
 * key and id to the hosting activity, and the change listener is removed when the view is
 * destroyed.
 */
package com.lannoren.appmakerstorenative.fragments

import android.os.Bundle
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import com.bumptech.glide.Glide
import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.adapters.gadget_list.GadgetListAdapter
import com.lannoren.appmakerstorenative.adapters.gadget_list.OnGadgetItemClickListener
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent
import com.lannoren.appmakerstorenative.data.realm.RealmGadget
import com.lannoren.appmakerstorenative.glide_transformations.GlideBackgroundTarget
import com.lannoren.appmakerstorenative.utils.AppContentSettings
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import io.realm.RealmResults

/**
 * The app's main screen: its gadgets, under its logo and banners, on its background. A tap
 * opens the gadget.
 */
class GadgetListFragment : BaseAppFragment(), OnGadgetItemClickListener {

    /**
     * Kept in a field so onDestroyView can remove the listener, and so the async results stay
     * referenced and keep sending change notifications.
     */
    private var mContentResults: RealmResults<RealmAppContent>? = null

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.fragment_gadget_list, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        // The inflated layout's root is the RecyclerView itself, and this cast fails if that
        // layout changes.
        val recyclerView = view as RecyclerView
        recyclerView.layoutManager = LinearLayoutManager(activity)
        // The listener runs once when the async query completes and again after each change. Only
        // the first RealmAppContent is shown, and nothing is shown when none is stored.
        mContentResults = realm.where(RealmAppContent::class.java).findAllAsync()
        mContentResults?.addChangeListener { results ->
            results.firstOrNull()?.let { showContent(recyclerView, it.gadgets) }
        }
    }

    /** Runs when the stored content changes, so a new load shows at once. */
    private fun showContent(recyclerView: RecyclerView, gadgets: List<RealmGadget>) {
        val settings = AppContentSettings.getInstance()
        // When the settings are not ready nothing is drawn, and a later content change tries
        // again.
        if (!settings.isContentReady) {
            return
        }
        ActionBarUtils.setTitle(activity, settings.name)
        recyclerView.setBackgroundColor(settings.mainBackgroundColor)
        // The image loads over the plain colour, so the colour stays visible when there is no
        // image or while it loads.
        settings.getBackgroundImage(requireContext())?.original?.let {
            Glide.with(this).load(it).into(GlideBackgroundTarget(recyclerView))
        }
        // A new adapter and header are made on every change, so the banners are rebuilt each time
        // instead of being added to an old header.
        val adapter = GadgetListAdapter(requireContext())
        adapter.headerView = createHeader(recyclerView)
        adapter.setOnGadgetItemClickListener(this)
        adapter.setData(gadgets)
        recyclerView.adapter = adapter
    }

    private fun createHeader(parent: ViewGroup): View {
        val header = LayoutInflater.from(activity).inflate(R.layout.header_gadget_list, parent, false)
        val settings = AppContentSettings.getInstance()
        val logo = header.findViewById<View>(R.id.ivLogo) as ImageView
        val logoUrl = settings.logo?.original
        // A missing logo is hidden, so the header keeps no empty space for it.
        if (logoUrl == null) {
            logo.visibility = View.GONE
        } else {
            Glide.with(this).load(logoUrl).into(logo)
        }
        val banners = header.findViewById<View>(R.id.llBanners) as LinearLayout
        // Each banner gets its own full-width ImageView, with its height taken from the image. A
        // null list adds none.
        settings.banners?.forEach { banner ->
            val image = ImageView(activity)
            banners.addView(image, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT)
            Glide.with(this).load(banner.photo?.original).into(image)
        }
        return header
    }

    /**
     * When the host does not implement the listener, the tap is ignored.
     */
    override fun onGadgetClicked(gadget: RealmGadget) {
        (activity as? OnGadgetFragmentInteractionListener)?.onNewGadgetSelected(gadget.key, gadget.id)
    }

    override fun onDestroyView() {
        // Removed before the view goes away, so no later change can rebuild a destroyed
        // RecyclerView.
        mContentResults?.removeAllChangeListeners()
        super.onDestroyView()
    }

    companion object {
        fun newInstance() = GadgetListFragment()
    }
}
