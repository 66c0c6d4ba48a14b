/*
 * Tests the Flickr gallery gadgets against a FlickrServer and the radio gadget against
 * Robolectric's media player shadow. For each test the FlickrServer is started with its sample
 * data and published through the flickr.api.url property. The Flickr tests open a gadget, wait for
 * the grid adapter, and check counts, titles and image URLs, and they observe failures as toasts.
 * Robolectric records started services without running them, so awaitRadio passes each recorded
 * start intent to the one MediaStreamingService it creates on first use. Play, pause and stop
 * therefore all reach the same service, whose foreground notification is then read.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.app.Notification;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrContentViewPageFragment;
import com.lannoren.appmakerstorenative.gadgets.flickr.FlickrItem;
import com.lannoren.appmakerstorenative.gadgets.radio.MediaStreamingService;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.util.DataSource;

import java.io.IOException;

import backend.FlickrServer;

/** The Flickr gadgets (a user's feed, a photoset) from the Flickr stand-in, and the radio gadget. */
@RunWith(RobolectricTestRunner.class)
public class MediaGadgetsTest {

    @Rule
    public BackendRule backend = new BackendRule();
    private FlickrServer flickr;
    /**
     * Null until awaitRadio sees the first start intent for the service, then reused, so every
     * command reaches the same instance.
     */
    private MediaStreamingService radio;

    @Before
    public void startFlickr() throws Exception {
        // Started before each test and stopped after it, with the property cleared, so no test
        // reads from another test's server.
        flickr = FlickrServer.start(FlickrServer.SAMPLE_DATA);
        System.setProperty("flickr.api.url", flickr.url());
    }

    @After
    public void stopFlickr() {
        flickr.stop();
        System.clearProperty("flickr.api.url");
    }

    @Test
    public void theFeedFillsTheGridNewestFirstAndATapSwipesThroughThePhotos() throws Exception {
        GadgetActivity gadget = backend.openGadget("flickr");
        GridView grid = gadget.findViewById(R.id.gridViewFlickr);
        // The test treats a set adapter as the sign that the feed has been read.
        awaitMain(() -> grid.getAdapter() != null);
        assertEquals(4, grid.getAdapter().getCount());
        // Item 0 must be the newest photo, and the URL check shows that image addresses are built
        // from the server's url().
        assertEquals("Terrace at sunset", ((FlickrItem) grid.getAdapter().getItem(0)).getTitle());
        assertEquals(flickr.url() + "/photos/5100001_a1c0ffee01_b.jpg", ((FlickrItem) grid.getAdapter().getItem(2)).getUrlImage());

        // The arguments are the view, position 2 and id 2. The pager then opens on that photo, and
        // its title is checked after layout.
        grid.performItemClick(null, 2, 2);
        awaitMain(() -> shown(gadget) instanceof FlickrContentViewPageFragment);
        ViewPager pager = gadget.findViewById(R.id.viewPager);
        TextView title = gadget.findViewById(R.id.textView_title);
        // The pager and title update only after a measure and layout pass, which layOut forces at
        // 480 by 800 pixels.
        layOut(gadget);
        assertEquals("Morning espresso", title.getText().toString());
        // Index 3 is the fourth and last of the four photos.
        pager.setCurrentItem(3);
        layOut(gadget);
        assertEquals("The harbour in winter", title.getText().toString());
    }

    @Test
    public void aFeedIsReadFromASecureAddressAndOneWithoutQueryOrItemOpensWithoutPhotos() throws Exception {
        // There are three variants: a secure feed address with a query, a plain http address with
        // none, and null for a gallery left without an item.
        String[] addresses = {"https://api.flickr.com/services/feeds/photos_public.gne?id=10000001@N01",
                "http://api.flickr.com/services/feeds/photos_public.gne", null};
        for (int i = 0; i < addresses.length; i++) {
            // Each variant copies the flickr gadget with id 900 + i and title "Gallery i", and
            // removes its first item. The item goes back only with an address, carrying id 9000 +
            // i and that address, so gallery 2 does not get it.
            JsonObject gallery = backend.gadget("flickr").deepCopy();
            gallery.addProperty("id", 900 + i);
            gallery.addProperty("title", "Gallery " + i);
            JsonObject item = gallery.getAsJsonArray("flickr_items").remove(0).getAsJsonObject();
            if (addresses[i] != null) {
                item.addProperty("id", 9000 + i);
                item.addProperty("url", addresses[i]);
                gallery.getAsJsonArray("flickr_items").add(item);
            }
            // The galleries are added to the backend's data before any launch, so the main list
            // built in gallery() shows all three.
            backend.server.data().getAsJsonObject("app").getAsJsonArray("gadgets").add(gallery);
        }
        GridView secure = gallery(0).findViewById(R.id.gridViewFlickr);
        awaitMain(() -> secure.getAdapter() != null);
        assertEquals(4, secure.getAdapter().getCount());

        // The toast record is reset, so the toast waited for comes from gallery 1 and not from an
        // earlier screen.
        ShadowToast.reset();
        gallery(1);
        awaitMain(() -> ShadowToast.getTextOfLatestToast() != null);
        // The plain http address must end in the download-failure toast.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(RuntimeEnvironment.getApplication().getString(R.string.failed_to_download_data)));
        // Gallery 2 has no item, yet its grid must still be shown.
        assertTrue(gallery(2).findViewById(R.id.gridViewFlickr).isShown());
    }

    private static GadgetActivity gallery(int number) throws InterruptedException {
        // The main activity is launched afresh each time. The row titled "Gallery " plus the
        // number is tapped, and the started activity is built from the recorded intent.
        rowWithText(BackendRule.launch().findViewById(R.id.recyclerView), "Gallery " + number).performClick();
        return Robolectric.buildActivity(GadgetActivity.class, nextStarted()).setup().get();
    }

    @Test
    public void aPhotosetShowsItsPhotosAndAFailedFetchLeavesTheCachedOnes() throws Exception {
        rowWithText(BackendRule.launch().findViewById(R.id.recyclerView), "Terrace photos").performClick();
        GadgetActivity gadget = Robolectric.buildActivity(GadgetActivity.class, nextStarted()).setup().get();
        GridView grid = gadget.findViewById(R.id.gridViewFlickr);
        awaitMain(() -> grid.getAdapter() != null);
        assertEquals(3, grid.getAdapter().getCount());
        FlickrItem first = (FlickrItem) grid.getAdapter().getItem(0);
        assertEquals("Terrace at sunset", first.getTitle());
        // The small and large addresses differ only by the _b before the extension.
        assertEquals("https://farm5.staticflickr.com/4501/5100003_a1c0ffee03.jpg", first.getUrlSmallImage());
        assertEquals("https://farm5.staticflickr.com/4501/5100003_a1c0ffee03_b.jpg", first.getUrlImage());

        // With the server stopped, the second fetch fails. The activity is rebuilt from the same
        // intent and must still show the three photos kept from the first load, along with the
        // failure toast.
        flickr.stop();
        gadget = Robolectric.buildActivity(GadgetActivity.class, gadget.getIntent()).setup().get();
        GridView cached = gadget.findViewById(R.id.gridViewFlickr);
        awaitMain(() -> ShadowToast.getTextOfLatestToast() != null);
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith(gadget.getString(R.string.failed_to_download_data)));
        assertEquals(3, cached.getAdapter().getCount());
    }

    @Test
    public void aTapPlaysTheStationATapPausesItAndTheNotificationStopsIt() throws Exception {
        JsonObject lounge = backend.gadget("radio").getAsJsonArray("radio_items").get(0).getAsJsonObject();
        // The shadow can prepare a data source only when it has media info for it: a duration of
        // 3600000 ms and a preparation delay of 0. Registering it for url_ogg means the service is
        // expected to play that address.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(lounge.get("url_ogg").getAsString()),
                new ShadowMediaPlayer.MediaInfo(3600000, 0));
        RecyclerView list = radioList();
        View row = rowWithText(list, lounge.get("list_title").getAsString());

        row.performClick();
        // The row shows the pause icon once the service is playing.
        awaitRadio(() -> icon(list, lounge) == R.drawable.ic_media_pause);
        Notification playing = shadowOf(radio).getLastForegroundNotification();
        assertEquals(lounge.get("title").getAsString(), playing.extras.getCharSequence(Notification.EXTRA_TITLE).toString());

        // The row is looked up again, as the adapter may have rebound it since the first tap.
        rowWithText(list, lounge.get("list_title").getAsString()).performClick();
        awaitRadio(() -> icon(list, lounge) == R.drawable.ic_media_play);
        // When paused, the service keeps its foreground notification and changes the text to the
        // paused string.
        assertEquals(radio.getString(R.string.notification_paused),
                shadowOf(radio).getLastForegroundNotification().extras.getCharSequence(Notification.EXTRA_TEXT).toString());

        // Sending the second action's PendingIntent produces a start intent, which awaitRadio
        // passes on. The service then leaves the foreground and the row shows play again.
        shadowOf(radio).getLastForegroundNotification().actions[1].actionIntent.send();
        awaitRadio(() -> shadowOf(radio).isForegroundStopped());
        assertEquals(R.drawable.ic_media_play, icon(list, lounge));
    }

    @Test
    public void aStreamThatCannotPlayIsReported() throws Exception {
        JsonObject jazz = backend.gadget("radio").getAsJsonArray("radio_items").get(1).getAsJsonObject();
        // setDataSource throws this exception for the jazz station's plain url, so the play
        // attempt fails.
        ShadowMediaPlayer.addException(DataSource.toDataSource(jazz.get("url").getAsString()), new IOException("no stream"));
        RecyclerView list = radioList();
        rowWithText(list, jazz.get("list_title").getAsString()).performClick();
        awaitRadio(() -> "Sorry, your phone cannot play radio stream".equals(ShadowToast.getTextOfLatestToast()));
        // After the failure the row is back on the play icon.
        assertEquals(R.drawable.ic_media_play, icon(list, jazz));
    }

    private RecyclerView radioList() throws InterruptedException {
        RecyclerView list = backend.openGadget("radio").findViewById(R.id.recyclerView);
        // The wait is for the three stations the backend serves.
        awaitMain(() -> list.getAdapter().getItemCount() == 3);
        return list;
    }

    /** Does the system's part: the intents the app sends to the radio service reach one running service. */
    private void awaitRadio(java.util.function.BooleanSupplier condition) throws InterruptedException {
        Application application = RuntimeEnvironment.getApplication();
        // Each polling round drains the started-service queue before checking, so the condition
        // can depend on commands sent during the wait.
        awaitMain(() -> {
            for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
                if (intent.getComponent().getClassName().equals(MediaStreamingService.class.getName())) {
                    if (radio == null) {
                        // setupService runs onCreate once. Later intents go straight to
                        // onStartCommand.
                        radio = Robolectric.setupService(MediaStreamingService.class);
                    }
                    // Every command is passed with flags 0 and start id 1.
                    radio.onStartCommand(intent, 0, 1);
                }
            }
            return condition.getAsBoolean();
        });
    }

    /** The play or pause icon of the station's row. */
    private static int icon(RecyclerView list, JsonObject station) {
        ImageView status = rowWithText(list, station.get("list_title").getAsString()).findViewById(R.id.status);
        // getCreatedFromResId returns the resource the drawable was loaded from, so icons are
        // compared as resource ids.
        return shadowOf(status.getDrawable()).getCreatedFromResId();
    }

    /**
     * The decor view is measured and laid out at exactly 480 by 800 pixels. Without this pass the
     * pager's pages and the title would not update.
     */
    private static void layOut(GadgetActivity activity) {
        View root = activity.getWindow().getDecorView();
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
    }
}
