package com.lannoren.appmakerstorenative.gadgets.you_tube;

import android.widget.AbsListView;
import android.widget.GridView;

/**
 * Asks for the next page when a grid is scrolled near its end. Pages are counted from 0, the one
 * asked for as soon as the grid is empty; after each request the owner calls
 * {@link #notifyMorePages()} or {@link #noMorePages()}, and nothing more is asked until then.
 */
public class EndlessScrollListener implements AbsListView.OnScrollListener {

    /** Rows left below the visible ones when the next page is asked for. */
    private static final int ROWS_AHEAD = 2;

    private final GridView mGridView;
    private final OnLoadMoreListener mListener;
    /**
     * Starts at -1 so the first request is for page 0.
     */
    private int mPage = -1;
    private boolean mLoading;
    private boolean mHasMorePages = true;

    public EndlessScrollListener(GridView gridView, OnLoadMoreListener listener) {
        mGridView = gridView;
        mListener = listener;
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        // Counted in items, not rows: with 3 columns, 2 rows ahead is 6 items. A column count
        // below 1 counts as one column.
        int ahead = ROWS_AHEAD * Math.max(1, mGridView.getNumColumns());
        // An empty grid meets this at once, so page 0 is asked for before any scroll. With 20
        // items, first visible 10, 4 visible and 6 ahead: 20 >= 20, so the next page is asked for.
        if (!mLoading && mHasMorePages && firstVisibleItem + visibleItemCount + ahead >= totalItemCount) {
            // Set before calling out, so scroll events caused by the load itself ask for nothing.
            mLoading = true;
            mPage++;
            mListener.onLoadMore(mPage);
        }
    }

    /** The last page has come: nothing more is asked. */
    public void noMorePages() {
        mLoading = false;
        mHasMorePages = false;
    }

    /** A page has come and more may follow. */
    public void notifyMorePages() {
        mLoading = false;
        mHasMorePages = true;
    }

    public interface OnLoadMoreListener {

        void onLoadMore(int page);
    }
}
