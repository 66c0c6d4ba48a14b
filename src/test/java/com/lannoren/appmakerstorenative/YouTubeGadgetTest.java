/*
 * Tests the YouTube gadget's screen under Robolectric. A local YouTubeServer is started before
 * each test, and its address reaches the app through the "youtube.api.url" system property. The
 * main test adds uploads to the server's JSON data and opens the gadget. It then switches to the
 * channels tab and compares the grid's titles with an expected order computed from that same data.
 * Midway it edits the channel's uploads id so that one page request fails, then puts the id back.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.support.design.widget.TabLayout;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;

import com.lannoren.appmakerstorenative.data.realm.YouTubeChannelVideo;

import com.google.gson.JsonArray;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Comparator;
import java.util.List;

import backend.YouTubeServer;

/** The YouTube gadget: a channel's uploads from the YouTube stand-in, newest first, page by page. */
@RunWith(RobolectricTestRunner.class)
public class YouTubeGadgetTest {

    @Rule
    public BackendRule backend = new BackendRule();
    private YouTubeServer youtube;

    @Before
    public void startYouTube() throws Exception {
        // A fresh server for each test, stopped in stopYouTube, so edits one test makes to its
        // data stay with that test's instance.
        youtube = YouTubeServer.start(YouTubeServer.SAMPLE_DATA);
        System.setProperty("youtube.api.url", youtube.url());
    }

    @After
    public void stopYouTube() {
        youtube.stop();
        // Cleared so that no later test is pointed at this stopped server.
        System.clearProperty("youtube.api.url");
    }

    @Test
    public void showsTheChannelsUploadsNewestFirstPageByPageAndATapPlaysOne() throws Exception {
        // 59 uploads: a first page of 50, then 9 more
        JsonArray uploads = youtube.data().getAsJsonArray("channels").get(0).getAsJsonObject().getAsJsonArray("videos");
        // Adds 55 videos, clip10 to clip64; the existing comment's total of 59 means the channel
        // already holds 4.
        for (int i = 10; i < 65; i++) {
            JsonObject video = new JsonObject();
            video.addProperty("id", "clip" + i);
            video.addProperty("title", "Clip " + i);
            // Month is 1 + i % 12 and day is 1 + i % 28; for example, i = 10 gives 2024-11-11 and
            // i = 22 gives 2024-11-23. Since 12 and 28 repeat together only every 84 values, no
            // two of these 55 videos share a date.
            video.addProperty("published_at", String.format("2024-%02d-%02dT10:00:00Z", 1 + i % 12, 1 + i % 28));
            uploads.add(video);
        }
        GadgetActivity gadget = backend.openGadget("you_tube");

        // Videos and a channel: the videos tab shows the gadget's videos, the channels tab the channel's uploads
        RecyclerView videos = gadget.findViewById(R.id.recyclerView);
        assertEquals(2, videos.getAdapter().getItemCount());
        GridView grid = channelGrid(gadget);
        // The first page holds 50 of the 59 uploads, so the grid stays at 50 until a further page
        // is asked for.
        awaitMain(() -> grid.getCount() == 50);
        // newestFirst keeps the first 50 entries in array order and sorts only those, so this
        // expects the first page to be the array's first 50, shown newest first.
        assertEquals(newestFirst(uploads, 50), titles(grid));

        // A page that fails takes its footer away, and the next scroll asks for it again.
        JsonObject channel = youtube.data().getAsJsonArray("channels").get(0).getAsJsonObject();
        // Kept so that the real uploads id can be restored after the forced failure.
        String uploadsId = channel.get("uploads").getAsString();
        channel.addProperty("uploads", "UUgone");
        // Clears earlier toasts so that only a toast from the failing page can end the wait below.
        ShadowToast.reset();
        // Selecting position 49, the last loaded item, scrolls to the end, which is where the grid
        // asks for its next page.
        grid.setSelection(49);
        // Passes only once both a toast has shown and the footer is no longer visible.
        awaitMain(() -> ShadowToast.getTextOfLatestToast() != null && gadget.findViewById(R.id.footer).getVisibility() != View.VISIBLE);
        channel.addProperty("uploads", uploadsId);
        // With the id restored, the same scroll must ask for the failed page again, bringing 50 +
        // 9 = 59 items.
        grid.setSelection(49);
        awaitMain(() -> grid.getCount() == 59);
        // With a count of 59 every upload is sorted, so both pages together must read newest
        // first.
        assertEquals(newestFirst(uploads, 59), titles(grid));

        grid.performItemClick(null, 0, 0);
        Intent play = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        // The started intent's URL must end with the video key of the item at position 0, the one
        // that was tapped.
        assertEquals("https://www.youtube.com/watch?v=" + ((YouTubeChannelVideo) grid.getItemAtPosition(0)).getVideoKey(),
                play.getDataString());
    }

    @Test
    public void aChannelWithoutUploadsEndsItsProgress() throws Exception {
        // Replaces the channel's video list with an empty array, so its uploads come back with
        // nothing.
        youtube.data().getAsJsonArray("channels").get(0).getAsJsonObject().add("videos", new JsonArray());
        GadgetActivity gadget = backend.openGadget("you_tube");
        GridView grid = channelGrid(gadget);
        // The progress view is found through the grid's parent; the test waits until it is GONE,
        // even though no item ever arrives.
        awaitMain(() -> ((View) grid.getParent()).findViewById(android.R.id.progress).getVisibility() == View.GONE);
        assertEquals(0, grid.getCount());
    }

    /** The channels tab's grid of uploads. */
    private static GridView channelGrid(GadgetActivity gadget) throws InterruptedException {
        ((TabLayout) gadget.findViewById(R.id.tabLayout)).getTabAt(1).select();
        // The tab's content appears only after the tab is selected, so this waits until the grid
        // exists.
        awaitMain(() -> gadget.findViewById(R.id.grid) != null);
        return gadget.findViewById(R.id.grid);
    }

    /** The titles of the first count uploads, newest first. */
    private static List<String> newestFirst(JsonArray uploads, int count) {
        List<JsonObject> first = new ArrayList<>();
        for (JsonElement video : uploads) {
            // Entries beyond count are skipped; the loop still walks the whole array.
            if (first.size() < count) {
                first.add(video.getAsJsonObject());
            }
        }
        // Dates are compared as strings. Same-width UTC timestamps such as "2024-11-11T10:00:00Z"
        // and "2024-11-23T10:00:00Z" order lexically as they do in time, and reversed() puts the
        // newest first.
        first.sort(Comparator.comparing((JsonObject video) -> video.get("published_at").getAsString()).reversed());
        List<String> titles = new ArrayList<>();
        first.forEach(video -> titles.add(video.get("title").getAsString()));
        return titles;
    }

    private static List<String> titles(GridView grid) {
        List<String> titles = new ArrayList<>();
        for (int i = 0; i < grid.getCount(); i++) {
            // Reads each position in grid order, so the list shows what the grid's adapter holds.
            titles.add(((YouTubeChannelVideo) grid.getItemAtPosition(i)).getVideoTitle());
        }
        return titles;
    }
}
