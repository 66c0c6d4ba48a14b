/*
 * Lists one gadget's information items, loaded asynchronously from Realm and redrawn by showItems
 * whenever the query result changes or the tag filter is set. The screen shows one of three
 * things: the children of parentId; a single non-category item's header with no rows; or, while
 * tags are checked, every matching non-category item with no header. Clicks from
 * InformationFragmentAdapter open a nested copy of this fragment, the ratings list, the map
 * activity, or a rating dialog. That dialog posts to the server and records locally that the item
 * was rated. The options menu is rebuilt from the same header and results after each redraw.
 */
package com.lannoren.appmakerstorenative.gadgets.information

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v7.app.AlertDialog
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import android.widget.EditText
import android.widget.RatingBar
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem
import com.lannoren.appmakerstorenative.data.network.BaseErrorRequestListener
import com.lannoren.appmakerstorenative.data.network.request.InfoRatingRequest
import com.lannoren.appmakerstorenative.data.realm.InfoRating
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gcm.Prefs
import com.lannoren.appmakerstorenative.utils.GadgetParamBundle
import com.lannoren.appmakerstorenative.view.ActionBarUtils
import io.realm.RealmChangeListener
import io.realm.RealmResults

/**
 * The information gadget: the categories under param_id (0 for the top), or a category's or an
 * item's header with what lies below it; a tag filter lists the matching items of the gadget.
 * Team members create items in a category and edit an item.
 */
class InformationMainFragment : BaseRealmGadgetFragment(), InformationFragmentAdapter.OnItemClickListener {

    /**
     * Assigned in onViewCreated before the Realm listener that calls showItems is attached.
     */
    private lateinit var adapter: InformationFragmentAdapter
    /**
     * Every item of the gadget, fetched asynchronously. It is null before onViewCreated, and its
     * rows arrive when the change listener fires.
     */
    private var results: RealmResults<RealmInformationItem>? = null
    /**
     * Empty means no tag filter. Any checked tag replaces the normal header-and-children view.
     */
    private var checkedTags: List<String> = emptyList()
    /**
     * True matches an item holding any checked tag; false requires it to hold all of them.
     */
    private var isOrCondition = true

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        setHasOptionsMenu(true)
        return inflater.inflate(R.layout.recycler_view_with_progress, container, false)
    }

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val list = view.findViewById<RecyclerView>(R.id.recyclerView)
        list.layoutManager = LinearLayoutManager(activity)
        adapter = InformationFragmentAdapter(activity!!, this)
        list.adapter = adapter
        setDefaultTitle()
        initRootSubgadgets()
        // The progress indicator stays until showItems runs on the first query result.
        startProgress()
        results = realm.where(RealmInformationItem::class.java).equalTo("gadgetId", gadgetId).findAllAsync()
        results!!.addChangeListener(RealmChangeListener { showItems() })
    }

    override fun onDestroyView() {
        // Detaching stops later result changes from calling showItems.
        results?.removeAllChangeListeners()
        super.onDestroyView()
    }

    /** The category or item named by param_id, or the item handed over from the map. */
    private fun header(): RealmInformationItem? = if (parentId == 0L) null
    else realm.where(RealmInformationItem::class.java).equalTo("id", parentId).findFirst()
            ?: arguments?.getParcelable(ARG_HEADER_ITEM)

    /**
     * For example, with checkedTags = [x] and items A (category, tag x), B (tag x) and C (no
     * tags), the header is null and only B is listed.
     */
    private fun showItems() {
        val items = results ?: return
        // Nothing is redrawn while the fragment has no view.
        if (view == null) return
        // A tag filter drops the header, so the rows span the whole gadget rather than one parent.
        val header = if (checkedTags.isEmpty()) header() else null
        val entries = when {
            checkedTags.isNotEmpty() -> items.filter { !it.isCategory && matchesTags(it) }
            // A non-category item's screen shows its header alone, with no rows below.
            header != null && !header.isCategory -> emptyList()
            else -> items.filter { it.parentId == parentId }
        }
        header?.let { ActionBarUtils.setTitle(activity, it.title) }
        // The rated flag can only be true when there is a header and its preference is set.
        adapter.setData(header, entries, RatingBarUtils.getImageUrl(realm, gadgetId), header != null && isRated(header.id))
        // The empty state shows only when there is neither a header nor any row.
        stopProgress(header == null && entries.isEmpty())
        // Menu visibility depends on the header and the results, so the menu is rebuilt after each
        // redraw.
        activity?.invalidateOptionsMenu()
    }

    /**
     * An item with null tags counts as having none.
     */
    private fun tagsOf(item: RealmInformationItem): List<String> = item.tags?.map { it.value } ?: emptyList()

    private fun matchesTags(item: RealmInformationItem): Boolean {
        val tags = tagsOf(item)
        // For example, with checkedTags [a, b] and item tags [a], OR mode matches but AND mode
        // does not.
        return if (isOrCondition) checkedTags.any { it in tags } else tags.containsAll(checkedTags)
    }

    /**
     * Reads the per-item flag written after a successful rating, keyed as RATED followed by the
     * item id.
     */
    private fun isRated(itemId: Long) = Prefs.get(activity).getBoolean(RATED + itemId, false)

    /**
     * Arguments for a nested screen: the same gadget, with the chosen item as its parent.
     */
    private fun params(itemId: Long): Bundle {
        val params = GadgetParamBundle()
        params.setGadgetId(gadgetId)
        params.setParentId(itemId)
        return params.bundle
    }

    override fun onCreateOptionsMenu(menu: Menu?, inflater: MenuInflater?) {
        super.onCreateOptionsMenu(menu, inflater)
        inflater?.inflate(R.menu.information_main_menu, menu)
    }

    override fun onPrepareOptionsMenu(menu: Menu?) {
        super.onPrepareOptionsMenu(menu)
        val header = header()
        val isTeamMember = RealmUser.isUserTeamMember()
        val items: List<RealmInformationItem> = results ?: emptyList()
        // Tags are offered at the top level or on a category, but not on a non-category item's
        // screen, and only if some item has a tag.
        menu?.findItem(R.id.menu_item_tags)?.isVisible = header?.isCategory != false && items.any { tagsOf(it).isNotEmpty() }
        // The map entry shows only when some item has both coordinates.
        menu?.findItem(R.id.menu_item_map)?.isVisible = items.any { it.latitude != null && it.longitude != null }
        // Adding needs a category header, and editing needs a non-category header; both are
        // limited to team members.
        menu?.findItem(R.id.menu_item_add_item)?.isVisible = isTeamMember && header?.isCategory == true
        menu?.findItem(R.id.menu_item_edit_item)?.isVisible = isTeamMember && header?.isCategory == false
    }

    override fun onOptionsItemSelected(item: MenuItem?): Boolean {
        when (item?.itemId) {
            R.id.menu_item_tags -> showTagsDialog()
            R.id.menu_item_map -> onMapClick()
            // Both actions hand the current header to CreateItemFragment. Without a header they do
            // nothing but are still reported as handled.
            R.id.menu_item_add_item, R.id.menu_item_edit_item ->
                header()?.let { openChildFragment(CreateItemFragment.newInstance(gadgetId, it), true) }
            else -> return super.onOptionsItemSelected(item)
        }
        return true
    }

    private fun showTagsDialog() {
        // Each distinct tag across the gadget is listed, pre-checked if the current filter holds
        // it, so the dialog reopens with the last choice.
        val tags = results!!.flatMap { tagsOf(it) }.distinct().map { TagInfoHolder(it, it in checkedTags) }
        val dialog = InformationDialogTagsFragment.newInstance(ArrayList(tags), isOrCondition)
        // The target fragment routes the dialog's result back to onActivityResult under
        // REQUEST_TAGS.
        dialog.setTargetFragment(this, REQUEST_TAGS)
        dialog.show(fragmentManager, null)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == REQUEST_TAGS && resultCode == Activity.RESULT_OK && data != null) {
            val tags = data.getParcelableArrayListExtra<TagInfoHolder>(InformationDialogTagsFragment.ARG_ARRAY_LIST_TAGS)
            // Only checked names are kept, so unchecking all of them returns to the normal view.
            checkedTags = tags.filter { it.isChecked }.map { it.name }
            // A missing extra falls back to OR matching.
            isOrCondition = data.getBooleanExtra(InformationDialogTagsFragment.ARG_SELECTED_OR_CONDITION, true)
            showItems()
        }
    }

    /**
     * Drills down by opening another instance of this fragment with the clicked item as its
     * parent.
     */
    override fun onItemClick(item: RealmInformationItem) {
        val fragment = InformationMainFragment()
        fragment.arguments = params(item.id)
        openChildFragment(fragment, true)
    }

    /**
     * The rating is converted with toInt, which truncates: for example, 3.5 stars are sent as 3.
     */
    override fun onRateClick(item: RealmInformationItem) {
        val itemId = item.id
        val form = LayoutInflater.from(activity).inflate(R.layout.fragment_information_rate, null)
        AlertDialog.Builder(activity!!)
                .setTitle(R.string.rate_it)
                .setView(form)
                .setNegativeButton(R.string.cancel, null)
                .setPositiveButton(R.string.ok) { _, _ ->
                    val rate = form.findViewById<RatingBar>(R.id.ratingBar).rating.toInt()
                    val comment = form.findViewById<EditText>(R.id.etComment).text.toString()
                    startProgress()
                    spiceManager.execute(InfoRatingRequest(gadgetId, itemId, rate, comment),
                            object : BaseErrorRequestListener<InfoRating>(activity) {
                                override fun onRequestSuccess(result: InfoRating?) {
                                    // The flag is written only on success and only while the
                                    // fragment is attached, so a failed request leaves the item
                                    // unrated here.
                                    activity?.let { Prefs.get(it).edit().putBoolean(RATED + itemId, true).apply() }
                                    super.onRequestSuccess(result)
                                }

                                override fun onRequestFinished(isSuccess: Boolean) {
                                    // Runs after both outcomes: it hides the progress indicator
                                    // and redraws, so the header picks up the rated flag.
                                    stopProgress(false)
                                    showItems()
                                }
                            })
                }
                .show()
    }

    override fun onRatingClick(item: RealmInformationItem) {
        val fragment = InformationRatingsFragment()
        fragment.arguments = params(item.id)
        openChildFragment(fragment, true)
    }

    override fun onMapClick() {
        // Passes the current parent, so the map centres on it when it is one of the mapped items.
        startActivity(InformationMapActivity.getStartIntent(activity!!, params(parentId)))
    }

    companion object {
        /**
         * Arguments key that header() reads when parentId is not found in Realm.
         */
        const val ARG_HEADER_ITEM = "arg_header_item"
        /**
         * Request code that onActivityResult checks for the tag dialog's result.
         */
        private const val REQUEST_TAGS = 23
        /** The preference that marks an item rated here, waiting for moderation. */
        private const val RATED = "information_rated_"
    }
}
