package com.lannoren.appmakerstorenative.utils

import android.support.v7.widget.GridLayoutManager
import android.support.v7.widget.LinearLayoutManager
import android.support.v7.widget.RecyclerView
import android.support.v7.widget.StaggeredGridLayoutManager

abstract class EndlessRecyclerViewScrollListener : RecyclerView.OnScrollListener() {
    var headersCount = 0
        set(headersCount) {
            field = headersCount
            printLog("setHeadersCount: $field")
        }
    private var mLayoutManager: RecyclerView.LayoutManager? = null
    private var mVisibleThreshold = 8
    private var mPreviousTotalItemCount = 0
    var currentPage = STARTING_PAGE_INDEX
        private set
    var totalPagesCount = Integer.MAX_VALUE
    // True if we are still waiting for the last set of data to load.
    var isLoading = true
        private set
    /**
     * When true, pages are loaded backwards, starting from the last one.
     */
    var isReverseMode = false
        set(reverse) {
            printLog("setReverse: $reverse")
            if (this.isReverseMode != reverse) {
                field = reverse
                if (reverse) {
                    // Reverse mode starts at totalPagesCount, so that value should be set before
                    // switching the mode on.
                    currentPage = totalPagesCount
                }
            }
        }

    /**
     * True when nothing is loading and the last page in the current direction has been reached.
     */
    val isAllDataLoaded: Boolean
        get() = if (isLoading) {
            false
        } else {
            if (isReverseMode) currentPage == STARTING_PAGE_INDEX else currentPage == totalPagesCount
        }

    fun setLayoutManager(layoutManager: RecyclerView.LayoutManager) {
        this.mLayoutManager = layoutManager
        // Recomputed from the default on every call, so switching layout managers never compounds
        // the span scaling.
        this.mVisibleThreshold = DEFAULT_VISIBLE_THRESHOLD
        // Scale the threshold by the number of columns in grid layouts
        if (layoutManager is StaggeredGridLayoutManager) {
            // With 3 columns the threshold becomes 10 * 3 = 30 items.
            mVisibleThreshold *= layoutManager.spanCount
        } else if (layoutManager is GridLayoutManager) {
            mVisibleThreshold *= layoutManager.spanCount
        }
    }

    /**
     * Call this method whenever performing new searches
     */
    fun init() {
        // Resets paging only; the loading flag and previous item count are left as they are.
        totalPagesCount = Int.MAX_VALUE
        currentPage = STARTING_PAGE_INDEX
    }


    // Defines the process for actually loading more data based on page
    abstract fun onLoadMore(page: Int, totalItemsCount: Int)


    /**
     * Returns the largest position across all spans; an empty array yields 0.
     */
    private fun getLastVisibleItem(lastVisibleItemPositions: IntArray): Int {
        var maxSize = 0
        val size = lastVisibleItemPositions.size
        for (i in 0 until size) {
            if (i == 0) {
                maxSize = lastVisibleItemPositions[i]
            } else if (lastVisibleItemPositions[i] > maxSize) {
                maxSize = lastVisibleItemPositions[i]
            }
        }
        return maxSize
    }


    override fun onScrolled(view: RecyclerView?, dx: Int, dy: Int) {
        // setLayoutManager must be called before the first scroll event, or this throws.
        val layoutManager = mLayoutManager!!

        // Header rows are excluded so page thresholds are measured against data items only.
        val totalItemCount = layoutManager.itemCount - headersCount
        var lastVisibleItem = 0
        if (mLayoutManager is StaggeredGridLayoutManager) {
            val lastVisibleItemPositions = (mLayoutManager as StaggeredGridLayoutManager)
                    .findLastCompletelyVisibleItemPositions(null)
            lastVisibleItem = getLastVisibleItem(lastVisibleItemPositions)
        } else if (mLayoutManager is LinearLayoutManager) {
            lastVisibleItem = if (isReverseMode)
                (mLayoutManager as LinearLayoutManager).findFirstCompletelyVisibleItemPosition()
            else
                (mLayoutManager as LinearLayoutManager)
                    .findLastCompletelyVisibleItemPosition()
        }
        // If the total item count has dropped, assume the
        // list is invalidated and should be reset back to initial state

        if (totalItemCount < mPreviousTotalItemCount) {
            // After a reset, reverse mode restarts from the last page and forward mode from the
            // first.
            currentPage = if (isReverseMode) totalPagesCount else STARTING_PAGE_INDEX
            mPreviousTotalItemCount = totalItemCount
            // An empty list waits in the loading state until items arrive again.
            if (totalItemCount == 0) {
                isLoading = true
            }
        }

        // If it’s still loading, we check to see if the dataset count has changed, if so we conclude it has finished loading
        if (isLoading && totalItemCount > mPreviousTotalItemCount) {
            isLoading = false
            mPreviousTotalItemCount = totalItemCount
        }
        // If it isn’t currently loading, we check to see if we have breached the visibleThreshold and need to reload more data.
        // If we do need to reload some more data, we execute onLoadMore to fetch the data.
        if (!isLoading && lastVisibleItem != -1) {
            printLog("reverse: $isReverseMode, \tcur/total page: $currentPage/$totalPagesCount, \ttotalItemCount: $totalItemCount")
            if (isReverseMode) {
                // In reverse mode the first fully visible position is checked against the
                // threshold, so loading earlier pages starts near the top.
                if (currentPage > STARTING_PAGE_INDEX && lastVisibleItem < mVisibleThreshold) {
                    currentPage--
                    printLog("onLoadMore: $currentPage")
                    onLoadMore(currentPage, totalItemCount)
                    // The flag is raised after the callback, so later scroll events are ignored
                    // until the item count grows.
                    isLoading = true
                }
            } else {
                // Forward mode loads once the last fully visible item is within the threshold of
                // the end, e.g. 95 + 10 > 100 requests the next page.
                if (currentPage < totalPagesCount && lastVisibleItem + mVisibleThreshold > totalItemCount) {
                    currentPage++
                    printLog("onLoadMore: $currentPage")
                    onLoadMore(currentPage, totalItemCount)
                    isLoading = true
                }
            }
        }
    }

    // Logging is disabled
    private fun printLog(log: String) {
    }

    companion object {
        // The minimum number of items to have below your current scroll position before loading more.
        private val DEFAULT_VISIBLE_THRESHOLD = 10
        var STARTING_PAGE_INDEX = 1
    }
}
