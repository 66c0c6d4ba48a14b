/*
 * Shows one level of the shop in a RecyclerView: an optional header with the category's picture
 * and description, then items fetched page by page as the list scrolls. Each load captures the
 * current search text and scroll listener, and its answer is applied only while both still match.
 * Because of this, reload, which clears the list and resets the listener, drops late results from
 * an earlier search or view. The menu's search box sets the text and reloads. Picking an item, or
 * a category from the chooser activity, goes through openChildFragment, which builds the next
 * screen from this one's arguments plus the item.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away

import android.app.Activity
import android.content.Intent
import android.os.Bundle
import android.support.v4.app.Fragment
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.SearchView
import android.text.TextUtils
import android.view.LayoutInflater
import android.view.Menu
import android.view.MenuInflater
import android.view.MenuItem
import android.view.View
import android.view.ViewGroup
import com.bumptech.glide.Glide
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.entity.TakeAwayOrder
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayGadgetItemsRequest
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayShowCartRequest
import com.lannoren.appmakerstorenative.fragments.OnGadgetChildFragmentInteractionListener
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.activity.TakeAwayActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.ChooseCategoryActivity
import com.lannoren.appmakerstorenative.gadgets.take_away.details.TakeAwayDetailsFragment
import com.lannoren.appmakerstorenative.gadgets.take_away.main.ActionBarController
import com.lannoren.appmakerstorenative.gadgets.take_away.main.CategoryViewHolder
import com.lannoren.appmakerstorenative.gadgets.take_away.main.HeaderViewHolder
import com.lannoren.appmakerstorenative.utils.EndlessRecyclerViewScrollListener
import com.lannoren.appmakerstorenative.utils.setThemedIcon

/**
 * The shop's first screen, and the screen of each category: the category's picture and
 * description, then its categories and products page by page, or the products a search finds.
 */
class TakeAwayMainFragment : TakeAwayBaseFragment() {

    /**
     * The category shown, read from the arguments; when it is null, requests ask for category id
     * 0.
     */
    private var mCategory: RealmTakeAwayItem? = null
    /**
     * Null means no search; otherwise it holds a trimmed, non-blank query.
     */
    private var mSearchText: String? = null
    /**
     * Items from every page loaded so far, in load order; the adapter reads the list directly.
     */
    private val mItems = ArrayList<RealmTakeAwayItem>()
    private val mAdapter = ItemsAdapter()

    /** Made with each view: a page still loading for an earlier view leaves it waiting. */
    private lateinit var mScrollListener: EndlessRecyclerViewScrollListener

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        mCategory = arguments?.getParcelable(ARG_PRODUCT)
    }

    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? =
            inflater.inflate(R.layout.recycler_view_with_progress, container, false)

    override fun onViewCreated(view: View, savedInstanceState: Bundle?) {
        super.onViewCreated(view, savedInstanceState)
        val recyclerView = view.findViewById<RecyclerView>(R.id.recyclerView)
        recyclerView.layoutManager = LinearLayoutManager(activity)
        recyclerView.adapter = mAdapter
        mScrollListener = object : EndlessRecyclerViewScrollListener() {
            override fun onLoadMore(page: Int, totalItemsCount: Int) {
                loadPage(page)
            }
        }
        mScrollListener.setLayoutManager(recyclerView.layoutManager!!)
        recyclerView.addOnScrollListener(mScrollListener)
        val controller = ActionBarController(supportActivity, realmGadget?.title, View.OnClickListener {
            ChooseCategoryActivity.start(this, mCategory, gadgetId)
        })
        val category = mCategory
        // A subcategory shows its root's name as the title and its own name as the subtitle. A
        // root category shows its own name with no subtitle. With no category, both are null.
        controller.setActionBarTitle(category?.rootItem?.name ?: category?.name, if (category?.rootItem == null) null else category.name)
        // Each new view starts again from an empty list and the first page, even when mItems still
        // held pages from an earlier view.
        reload()
    }

    override fun onStart() {
        super.onStart()
        // The cart's item count on the bottom bar's badge.
        singleThreadSpiceManager.execute(TakeAwayShowCartRequest(activity, gadgetId), object : RequestListener<TakeAwayOrder>() {
            override fun onRequestFailure(throwable: Throwable) {
            }

            override fun onRequestSuccess(result: TakeAwayOrder?) {
                (activity as? TakeAwayActivity)?.bottomBarController?.updateBadgeCount(result?.items?.sumBy { it.quantity } ?: 0)
            }
        })
    }

    /** Loads the list again from its first page, for a new search text. */
    private fun reload() {
        // The old rows are cleared and redrawn before loading, so they are gone while progress
        // shows.
        mItems.clear()
        mAdapter.notifyDataSetChanged()
        // The listener is reset before the new first page is requested.
        mScrollListener.init()
        startProgress()
        loadPage(EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX)
    }

    private fun loadPage(page: Int) {
        // Captured at request time so that onRequestSuccess can compare them with the fields and
        // recognise an answer for an earlier search or view.
        val search = mSearchText
        val scrollListener = mScrollListener
        spiceManager.execute(TakeAwayGadgetItemsRequest(gadgetId, mCategory?.id ?: 0, page, search, null),
                object : RequestListener<TakeAwayGadgetItemWrapper>() {
                    override fun onRequestFailure(throwable: Throwable) {
                        // A failure stops progress even for an earlier request; stopProgress is
                        // told whether the list is still empty.
                        stopProgress(mItems.isEmpty())
                        showError(R.string.error_no_connection)
                    }

                    override fun onRequestSuccess(result: TakeAwayGadgetItemWrapper?) {
                        // An answer for an earlier view or search text is dropped.
                        if (scrollListener !== mScrollListener || search != mSearchText || result == null) return
                        // The page total is stored on the listener that asked, which the check
                        // above has shown to be the current one.
                        scrollListener.totalPagesCount = result.totalPagesCount
                        // Pages are appended; a page without items adds nothing.
                        mItems.addAll(result.items ?: emptyList())
                        mAdapter.notifyDataSetChanged()
                        stopProgress(mItems.isEmpty())
                    }
                })
    }

    override fun onCreateOptionsMenu(menu: Menu, inflater: MenuInflater) {
        super.onCreateOptionsMenu(menu, inflater)
        val searchView = SearchView(activity!!)
        searchView.setThemedIcon(false)
        searchView.setOnQueryTextListener(object : SearchView.OnQueryTextListener {
            override fun onQueryTextSubmit(query: String): Boolean {
                // A blank query clears the search; "  pizza " searches for "pizza", and "   "
                // searches for nothing.
                mSearchText = if (query.isBlank()) null else query.trim()
                reload()
                return true
            }

            override fun onQueryTextChange(text: String): Boolean {
                // Clearing the box while a search is active reloads the unfiltered list; typing
                // alone sends no request.
                if (text.isEmpty() && mSearchText != null) {
                    onQueryTextSubmit(text)
                }
                return true
            }
        })
        val item = menu.add(android.R.string.search_go)
        item.actionView = searchView
        // The collapse flag shows only the icon until it is tapped, which expands the search view.
        item.setShowAsAction(MenuItem.SHOW_AS_ACTION_ALWAYS or MenuItem.SHOW_AS_ACTION_COLLAPSE_ACTION_VIEW)
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        // Only a successful pick that returns data opens the category, and returnToRoot puts it
        // directly over the first screen.
        if (requestCode == ChooseCategoryActivity.CATEGORY_CHOOSER_REQUEST_CODE && resultCode == Activity.RESULT_OK && data != null) {
            val category = data.getParcelableExtra<RealmTakeAwayItem>(ChooseCategoryActivity.CATEGORY_ARG)
            openChildFragment(this, category, true, true)
        }
    }

    /** The header shows the category's picture and description, when it has either. */
    private val hasHeader: Boolean
        get() = mSearchText == null && (!TextUtils.isEmpty(mCategory?.description) || !TextUtils.isEmpty(mCategory?.photo?.original))

    private inner class ItemsAdapter : RecyclerView.Adapter<RecyclerView.ViewHolder>() {

        // Ten items with a header give 11 rows, with the header at 0 and item 0 at row 1.
        override fun getItemCount() = mItems.size + if (hasHeader) 1 else 0

        // View type 0 is the header; type 1 is any category or product.
        override fun getItemViewType(position: Int) = if (hasHeader && position == 0) 0 else 1

        override fun onCreateViewHolder(parent: ViewGroup, viewType: Int): RecyclerView.ViewHolder {
            val inflater = LayoutInflater.from(parent.context)
            return if (viewType == 0) {
                HeaderViewHolder(inflater.inflate(R.layout.fragment_gadget_take_away_main_header, parent, false))
            } else {
                CategoryViewHolder(inflater.inflate(R.layout.fragment_gadget_take_away_main_item, parent, false))
            }
        }

        override fun onBindViewHolder(holder: RecyclerView.ViewHolder, position: Int) {
            if (holder is HeaderViewHolder) {
                // Only reached when hasHeader holds, which needs a non-empty description or photo,
                // so a category is present.
                val category = mCategory!!
                holder.webViewDescription.loadData(category.description)
                // The header check looks at the original photo but shows the large one; when there
                // is no large photo, the image view is hidden.
                loadPhoto(holder.ivPicture, category.photo?.large)
                return
            }
            holder as CategoryViewHolder
            // The header row is subtracted: with a header, row 1 binds mItems[0].
            val item = mItems[position - if (hasHeader) 1 else 0]
            holder.tvTitle.text = item.name
            holder.tvSubtitle.text = item.subtitle
            holder.tvSubtitle.visibility = if (TextUtils.isEmpty(item.subtitle)) View.GONE else View.VISIBLE
            // A category shows its product count; a product shows its formatted price and then the
            // shop's currency code, which is empty when the shop has none.
            holder.tvCount.text = if (item.isCategory) item.productsCount.toString() else "${item.formattedPrice} $currency"
            loadPhoto(holder.imageView, item.photo?.large)
            // Opens the item on the back stack without returning to the first screen, so Back
            // comes back here.
            holder.rootContainer.setOnClickListener { openChildFragment(this@TakeAwayMainFragment, item, true, false) }
        }

        private fun loadPhoto(imageView: android.widget.ImageView, url: String?) {
            // Visibility is set in both cases because rows are reused.
            imageView.visibility = if (url == null) View.GONE else View.VISIBLE
            if (url != null) {
                Glide.with(this@TakeAwayMainFragment).load(url).into(imageView)
            }
        }
    }

    companion object {
        const val ARG_PRODUCT = "arg_product"
        const val ARG_RETURN_TO_ROOT = "arg_cat_picker_return_to_root"

        /**
         * Opens an item from a shop's screen: a category's list, or a product's details. With
         * returnToRoot, the shop's first screen is shown first, and a category picked on the new
         * screen is opened over it again.
         */
        fun openChildFragment(fragment: BaseRealmGadgetFragment, item: RealmTakeAwayItem, addToBackStack: Boolean, returnToRoot: Boolean) {
            // When the activity does not take child screens, nothing opens.
            val host = fragment.activity as? OnGadgetChildFragmentInteractionListener ?: return
            // Categories reuse this fragment; products get the details screen.
            val child: Fragment = if (item.isCategory) TakeAwayMainFragment() else TakeAwayDetailsFragment.newInstance()
            // Copies every argument of the opener, such as its gadget keys, to the child; the item
            // and the flag then overwrite their own keys.
            val args = Bundle(fragment.arguments)
            args.putParcelable(ARG_PRODUCT, item)
            args.putBoolean(ARG_RETURN_TO_ROOT, returnToRoot)
            child.arguments = args
            if (returnToRoot) {
                // The stack is popped before the host adds the child, so the child lands over the
                // first screen.
                BaseRealmGadgetFragment.popBackStackToRoot(fragment.fragmentManager!!)
            }
            host.onGadgetChildSelected(child, addToBackStack, item.subGadgetIds)
        }
    }
}
