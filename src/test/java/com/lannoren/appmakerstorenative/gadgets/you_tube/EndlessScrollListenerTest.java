/*
 * Calls EndlessScrollListener.onScroll directly with a first visible item, a visible count and a
 * total, and records the page numbers handed to its callback. An empty grid asks for page 0 once,
 * even when scrolled twice. After notifyMorePages, three scrolls over 50 items ask for page 1
 * once. After noMorePages, scrolling to the end of 59 asks for nothing.
 */
package com.lannoren.appmakerstorenative.gadgets.you_tube;

import static org.junit.Assert.assertEquals;

import android.widget.GridView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Paging of a channel's uploads: one page at a time, near the end, until the last page. */
@RunWith(RobolectricTestRunner.class)
public class EndlessScrollListenerTest {

    @Test
    public void asksForOnePageAtATimeNearTheEndUntilTheLastPage() {
        GridView grid = new GridView(RuntimeEnvironment.getApplication());
        List<Integer> pages = new ArrayList<>();
        EndlessScrollListener listener = new EndlessScrollListener(grid, pages::add);

        listener.onScroll(grid, 0, 0, 0);
        listener.onScroll(grid, 0, 0, 0);
        assertEquals(Arrays.asList(0), pages);

        listener.notifyMorePages();
        listener.onScroll(grid, 0, 8, 50);
        listener.onScroll(grid, 40, 8, 50);
        listener.onScroll(grid, 42, 8, 50);
        assertEquals(Arrays.asList(0, 1), pages);

        listener.noMorePages();
        listener.onScroll(grid, 51, 8, 59);
        assertEquals(Arrays.asList(0, 1), pages);
    }
}
