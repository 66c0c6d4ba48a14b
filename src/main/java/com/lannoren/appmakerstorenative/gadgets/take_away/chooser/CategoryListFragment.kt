/*
 * Shows a paged list of take-away categories in a RecyclerView, loading each page through
 * spiceManager with a TakeAwayGadgetItemsRequest. onCreateView must run before any public method,
 * because it binds the lateinit views and builds the adapter that they all use. fetchCategories
 * and fetchSubcategories record the gadget id, clear the adapter and reset the scroll listener,
 * then request the starting page. Later pages are requested by the scroll listener as the list
 * scrolls. Each response passes items to the adapter and the page total to the listener, hides the
 * progress overlay and updates the empty message.
 */
package com.lannoren.appmakerstorenative.gadgets.take_away.chooser

import android.content.Context
import android.os.Bundle
import android.support.annotation.StringRes
import android.support.v7.widget.DividerItemDecoration
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView

import com.lannoren.appmakerstorenative.BaseAppFragment
import com.lannoren.appmakerstorenative.R
import com.lannoren.appmakerstorenative.data.gadget_item.RealmTakeAwayItem
import com.lannoren.appmakerstorenative.data.network.RequestListener
import com.lannoren.appmakerstorenative.data.network.request.TakeAwayGadgetItemsRequest
import com.lannoren.appmakerstorenative.gadgets.take_away.TakeAwayGadgetItemWrapper
import com.lannoren.appmakerstorenative.utils.EndlessRecyclerViewScrollListener

class CategoryListFragment : BaseAppFragment() {
    private lateinit var rvCategories: RecyclerView
    private lateinit var tvMessage: TextView
    private lateinit var rlProgress: RelativeLayout

    /**
     * Set by initData and sent with every page request, including the ones the scroll listener
     * triggers.
     */
    private var gadgetId: Long = 0

    /**
     * Only fetchSubcategories changes this, so a null item or null id keeps the previous parent
     * id, and fetchCategories sends whatever value was last stored.
     */
    private var categoryId: Long = 0

    private lateinit var categoriesAdapter: CategoriesListAdapter
    /**
     * Each onLoadMore call requests that page using the gadgetId and categoryId current at the
     * time of the call.
     */
    private val mCategoriesScrollListener = object : EndlessRecyclerViewScrollListener() {
        override fun onLoadMore(page: Int, totalItemsCount: Int) {
            fetchCategoriesByPage(page)
        }
    }


    override fun onCreateView(inflater: LayoutInflater, container: ViewGroup?, savedInstanceState: Bundle?): View? {
        val rootView = inflater.inflate(R.layout.fragment_gadget_take_away_category_chooser_list, container, false)

        rvCategories = rootView.findViewById(R.id.rvCategories)
        tvMessage = rootView.findViewById(R.id.tvMessage)
        rlProgress = rootView.findViewById(R.id.rlProgress)

        initRecyclerView()

        return rootView
    }

    fun setLoadingEnabled(enabled: Boolean) {
        rlProgress.visibility = if (enabled) View.VISIBLE else View.GONE
    }

    /**
     * activity!! throws if the fragment is not attached. The layout manager is assigned before it
     * is read back and handed to the scroll listener, so the listener gets the manager that was
     * just set.
     */
    private fun initRecyclerView() {
        categoriesAdapter = CategoriesListAdapter(activity!!)
        rvCategories.adapter = categoriesAdapter
        rvCategories.addItemDecoration(DividerItemDecoration(activity, DividerItemDecoration.VERTICAL))
        rvCategories.layoutManager = LinearLayoutManager(activity)
        rvCategories.setOnScrollListener(mCategoriesScrollListener)
        mCategoriesScrollListener.setLayoutManager(rvCategories.layoutManager)
    }

    /**
     * Every new listing starts here, so results from an earlier parent are cleared before the
     * first page arrives.
     */
    private fun initData(gadgetId: Long) {
        this.gadgetId = gadgetId
        categoriesAdapter.setData(null)

        mCategoriesScrollListener.init()
    }

    fun fetchCategories(gadgetId: Long) {
        initData(gadgetId)
        fetchCategoriesByPage(EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX)
    }

    /**
     * For example, an item with id 7 and productsCount 3 sets categoryId to 7, gives the adapter
     * [item], and then requests page one of the children of 7.
     */
    fun fetchSubcategories(item: RealmTakeAwayItem?, gadgetId: Long) {
        item?.id?.let {
            categoryId = it
        }
        initData(gadgetId)

        // A category holding products of its own is listed first, before its subcategories
        item?.let {
            if (it.productsCount > 0) categoriesAdapter.setData(arrayListOf(it))
        }

        fetchCategoriesByPage(EndlessRecyclerViewScrollListener.STARTING_PAGE_INDEX)
    }

    /**
     * The progress overlay is shown before the request and hidden in both callbacks. A failure or
     * a null wrapper leaves the list and message as they were.
     */
    fun fetchCategoriesByPage(page: Int) {
        setLoadingEnabled(true)
        spiceManager.execute(TakeAwayGadgetItemsRequest(gadgetId, categoryId, page, null, "categories"), object : RequestListener<TakeAwayGadgetItemWrapper>() {
            override fun onRequestFailure(throwable: Throwable) {
                setLoadingEnabled(false)
            }

            override fun onRequestSuccess(wrapper: TakeAwayGadgetItemWrapper?) {
                setLoadingEnabled(false)
                if (wrapper == null) return

                mCategoriesScrollListener.totalPagesCount = wrapper.totalPagesCount
                categoriesAdapter.setData(wrapper.items)
                // The check uses the adapter's count after setData rather than the size of this
                // page.
                if (categoriesAdapter.itemCount == 0) {
                    tvMessage.setText(R.string.error_no_data)
                } else {
                    tvMessage.text = null
                }
            }
        })
    }

    fun setItemLayout(resId: Int) {
        categoriesAdapter.setItemLayout(resId)
    }

    fun setOnItemClickListener(listener: ((RealmTakeAwayItem) -> Unit)?) {
        categoriesAdapter.setListener(listener)
    }

    fun setSelectionId(itemId: Long) {
        categoriesAdapter.setSelectionId(itemId)
    }

    fun setMessage(@StringRes resId: Int) {
        tvMessage.setText(resId)
    }

    /**
     * tvCount and ivIcon are nullable because findViewById returns null when the layout chosen
     * through setItemLayout has no such view.
     */
    class ViewHolder(itemView: View) : RecyclerView.ViewHolder(itemView) {
        val tvTitle: TextView = itemView.findViewById(R.id.tvTitle)
        val tvCount: TextView? = itemView.findViewById(R.id.tvCount)
        val llContainer: LinearLayout = itemView.findViewById(R.id.llContainer)
        val ivIcon: ImageView? = itemView.findViewById(R.id.ivIcon)
    }
}
