/*
 * Builds a RecyclerView with a LinearLayoutManager and an adapter whose count the test raises from
 * 20 to 40 to 60, so that pages of 20 seem to arrive. It lays the view out by hand and calls
 * onScrolled directly after each step. With three pages in total, the listener must ask for pages
 * 2 and 3 only, each once even across repeated scrolls, and then report that all data is loaded.
 */
package com.lannoren.appmakerstorenative.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import android.app.Activity;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** Paging of the take-away category lists: the next page is asked for near the end, up to the last one. */
@RunWith(RobolectricTestRunner.class)
public class EndlessRecyclerViewScrollListenerTest {

    private final List<Integer> requestedPages = new ArrayList<>();
    /**
     * Read by the adapter's getItemCount; changing it and calling notifyDataSetChanged grows the
     * list as a loaded page would.
     */
    private int itemCount = 20;

    @Test
    public void loadsNextPagesNearTheEndUntilTheLastPage() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        RecyclerView recyclerView = new RecyclerView(activity);
        LinearLayoutManager layoutManager = new LinearLayoutManager(activity);
        recyclerView.setLayoutManager(layoutManager);
        RecyclerView.Adapter<RecyclerView.ViewHolder> adapter = new RecyclerView.Adapter<RecyclerView.ViewHolder>() {
            @Override
            public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
                TextView view = new TextView(parent.getContext());
                // Each item is 100 px high, so the 800 px view shows 8 of the first 20 and the end
                // is not visible at the top.
                view.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, 100));
                return new RecyclerView.ViewHolder(view) { };
            }

            @Override
            public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
                ((TextView) holder.itemView).setText("item " + position);
            }

            @Override
            public int getItemCount() {
                return itemCount;
            }
        };
        recyclerView.setAdapter(adapter);
        EndlessRecyclerViewScrollListener listener = new EndlessRecyclerViewScrollListener() {
            @Override
            public void onLoadMore(int page, int totalItemsCount) {
                requestedPages.add(page);
            }
        };
        listener.setLayoutManager(layoutManager);
        // Three pages, so no page after 3 should be asked for.
        listener.setTotalPagesCount(3);
        recyclerView.addOnScrollListener(listener);
        activity.setContentView(recyclerView);
        // Measures and lays out the view at 480 x 800, so that the layout manager knows which
        // positions are visible before onScrolled is called.
        layout(recyclerView);

        // The first page is on screen: at the top nothing more is asked for.
        listener.onScrolled(recyclerView, 0, 0);
        assertTrue(requestedPages.isEmpty());

        // Scrolling to the last position and laying out again puts item 19 on screen, near the end
        // of page 1.
        recyclerView.scrollToPosition(itemCount - 1);
        layout(recyclerView);
        listener.onScrolled(recyclerView, 0, 10);
        assertEquals(2, listener.getCurrentPage());

        // While page 2 is loading, more scrolling asks for nothing.
        listener.onScrolled(recyclerView, 0, 10);
        // Forty items means that page 2 has arrived.
        itemCount = 40;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(itemCount - 1);
        layout(recyclerView);
        listener.onScrolled(recyclerView, 0, 10);
        listener.onScrolled(recyclerView, 0, 10);

        // Sixty items fill all three pages, so further scrolling to the end must not ask again.
        itemCount = 60;
        adapter.notifyDataSetChanged();
        recyclerView.scrollToPosition(itemCount - 1);
        layout(recyclerView);
        listener.onScrolled(recyclerView, 0, 10);
        listener.onScrolled(recyclerView, 0, 10);

        // The requests, in order, over all the scrolling: page 2, then page 3.
        assertEquals(java.util.Arrays.asList(2, 3), requestedPages);
        assertTrue(listener.isAllDataLoaded());
    }

    private static void layout(View view) {
        // Both dimensions use EXACTLY, so the size is fixed at 480 x 800 whatever the content.
        view.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 480, 800);
    }
}
