/*
 * Robolectric tests for the news gadget's favourites and for push registration when the app
 * starts, run against BackendRule's fake server. The favourites test writes RssItem records
 * straight into the default Realm and then walks the UI: the list, the details with play and
 * download, and unstarring an item. The push test launches the app and runs the registration
 * service by hand, because Robolectric only records the services that were started. It checks that
 * the server received the Firebase token once, and once more after a token refresh.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.handled;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Application;
import android.app.DownloadManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.google.firebase.iid.FirebaseInstanceId;
import com.google.gson.Gson;
import com.lannoren.appmakerstorenative.data.realm.RssItem;
import com.lannoren.appmakerstorenative.fragments.rss.RssDetailsFragment;
import com.lannoren.appmakerstorenative.gcm.DeviceRegister;
import com.lannoren.appmakerstorenative.gcm.MyInstanceIDListenerService;
import com.lannoren.appmakerstorenative.gcm.RegistrationIntentService;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import io.realm.Realm;

/** The RSS gadgets' favourites, and the push registration at the app's start. */
@RunWith(RobolectricTestRunner.class)
public class RssAndPushTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theFavouritesShowNewestFirstOpenWithTheirMediaAndAnUnstarredOneLeaves() throws Exception {
        // The user's earlier choices, stored from the feeds.
        String[] items = {
                "{id: 1, title: 'Harbour festival', link: 'http://news.example/festival', pub_date_millis: 1717200000000, favorite: true}",
                "{id: 2, title: 'Episode 12: Roasting', description: '<p>We talk <b>roasting</b></p>', url_image: 'http://images.example/ep12.jpg',"
                        + " url: 'http://podcasts.example/ep12.mp3', type: 'audio/mpeg', pub_date_millis: 1718000000000, favorite: true}",
                "{id: 3, title: 'Not kept', pub_date_millis: 1719000000000, favorite: false}"};
        // The items are written before the gadget opens, so the list reads them from storage. Only
        // the two marked as favourite should appear.
        try (Realm realm = Realm.getDefaultInstance()) {
            realm.executeTransaction(r -> {
                for (String item : items) {
                    // Gson reads these lenient strings, with unquoted names and single quotes,
                    // straight into RssItem fields.
                    r.insertOrUpdate(new Gson().fromJson(item, RssItem.class));
                }
            });
        }
        GadgetActivity gadget = backend.openGadget("news");
        RecyclerView list = gadget.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getAdapter().getItemCount() == 2);
        // Indexes 0 and 2 hold the two rows' titles, and the newer publication date comes first.
        assertEquals(Arrays.asList("Episode 12: Roasting", "Harbour festival"),
                Arrays.asList(texts(list).get(0), texts(list).get(2)));

        rowWithText(list, "Episode 12: Roasting").performClick();
        awaitMain(() -> shown(gadget) instanceof RssDetailsFragment);
        // The description's HTML tags are removed, leaving only its text.
        assertEquals("We talk roasting", ((TextView) gadget.findViewById(R.id.tvDescription)).getText().toString());
        Intent play = handled(new Intent(Intent.ACTION_VIEW).setDataAndType(Uri.parse("http://podcasts.example/ep12.mp3"), "audio/*"));
        gadget.findViewById(R.id.btnPlay).performClick();
        assertTrue(play.filterEquals(nextStarted()));
        // The storage permission is granted first so that the download click reaches
        // DownloadManager.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        gadget.findViewById(R.id.btnDownload).performClick();
        DownloadManager downloads = (DownloadManager) gadget.getSystemService(Context.DOWNLOAD_SERVICE);
        // The first recorded download request must point at the episode's media URL.
        assertEquals(Uri.parse("http://podcasts.example/ep12.mp3"), shadowOf(shadowOf(downloads).getRequest(0)).getUri());

        // Unstarring the open item and going back leaves only one favourite in the list.
        shadowOf(gadget).clickMenuItem(R.id.menu_item_favorite);
        gadget.onBackPressed();
        awaitMain(() -> list.getAdapter().getItemCount() == 1);
        RecyclerView favourites = gadget.findViewById(R.id.recyclerView);
        rowWithText(favourites, "Harbour festival").performClick();
        awaitMain(() -> shown(gadget) instanceof RssDetailsFragment);
        WebView page = gadget.findViewById(R.id.webView);
        // The festival item has no media URL, so its link loads in the WebView and the media
        // container stays hidden.
        assertEquals("http://news.example/festival", shadowOf(page).getLastLoadedUrl());
        assertEquals(View.GONE, gadget.findViewById(R.id.llContainer).getVisibility());
    }

    @Test
    public void theStartRegistersThePushTokenAndANewTokenRegistersAgain() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        // Launching the app starts the registration service, which runRegistration then executes.
        BackendRule.launch();
        String token = FirebaseInstanceId.getInstance().getToken();
        runRegistration(application);
        awaitMain(() -> backend.server.pushRegistrations.size() == 1);
        // The registration's params carry the Firebase token as registration_id.
        assertEquals(token, backend.server.pushRegistrations.get(0).getAsJsonObject("params").get("registration_id").getAsString());
        // The token is also stored on the device once the registration succeeds.
        awaitMain(() -> token.equals(DeviceRegister.getRegistrationId(application)));

        // A token refresh starts the registration service again, which leads to a second
        // registration on the server.
        Robolectric.setupService(MyInstanceIDListenerService.class).onTokenRefresh();
        runRegistration(application);
        awaitMain(() -> backend.server.pushRegistrations.size() == 2);
    }

    /** Does the system's part: the registration service that the app started runs. */
    private static void runRegistration(Application application) {
        // Started services are taken off the queue one by one, and the others are skipped until
        // the registration service is found.
        for (Intent intent; (intent = shadowOf(application).getNextStartedService()) != null; ) {
            if (intent.getComponent().getClassName().equals(RegistrationIntentService.class.getName())) {
                // startCommand with flags 0 and start id 1 runs the service on the intent that the
                // app started it with.
                Robolectric.buildService(RegistrationIntentService.class, intent).create().startCommand(0, 1);
                return;
            }
        }
        // Running out of started services without finding the registration service fails the test.
        throw new AssertionError("the registration service was not started");
    }
}
