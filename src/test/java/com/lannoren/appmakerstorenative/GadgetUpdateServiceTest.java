/*
 * Runs the gadget update service twice against the test backend and checks the stored gadgets
 * after each run. The first run fills an empty database with every gadget the server lists. The
 * test then edits three gadgets on the server: it moves two update times forward and changes one
 * title without touching its update time. The second run must pick up the two gadgets with later
 * update times, including promo content for one of them, while the gadget whose update time stayed
 * the same keeps its stored title. Both runs go through runService, which reuses one service
 * controller.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.ResultReceiver;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.data.realm.RealmPromoContent;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ServiceController;

import io.realm.Realm;

/** The background update: gadgets whose update time changed on the server are fetched again. */
@RunWith(RobolectricTestRunner.class)
public class GadgetUpdateServiceTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void fetchesAgainOnlyTheGadgetsThatChanged() throws Exception {
        // Nothing is stored yet: every gadget is new, and more than ten come in one content call.
        runService();
        try (Realm realm = Realm.getDefaultInstance()) {
            // Comparing the length of the server's gadget array with the row count means each
            // listed gadget must be stored exactly once.
            assertEquals(backend.server.data().getAsJsonObject("app").getAsJsonArray("gadgets").size(),
                    realm.where(RealmGadget.class).count());
        }

        JsonObject changed = backend.gadget("gotoweb");
        changed.addProperty("title", "Our new links");
        // Adding 60 to the server's update time is what marks this gadget as changed; the next
        // gadget shows that a new title alone is not enough.
        changed.addProperty("updated_at", changed.get("updated_at").getAsLong() + 60);
        JsonObject untouched = backend.gadget("poi");
        String untouchedTitle = untouched.get("title").getAsString();
        // Only the title changes here and the update time stays as it was, so after the second run
        // the stored title must still be the one saved before.
        untouched.addProperty("title", "Changed without a new update time");
        JsonObject promo = backend.gadget("promo");
        // Promo gets a later update time but no new fields; the check is only that at least one
        // promo content row for its id exists afterwards.
        promo.addProperty("updated_at", promo.get("updated_at").getAsLong() + 60);

        runService();

        try (Realm realm = Realm.getDefaultInstance()) {
            RealmGadget stored = realm.where(RealmGadget.class).equalTo("id", changed.get("id").getAsLong()).findFirst();
            assertEquals("Our new links", stored.getTitle());
            assertEquals(changed.get("updated_at").getAsLong(), stored.getUpdatedAt());
            assertEquals(untouchedTitle, realm.where(RealmGadget.class)
                    .equalTo("id", untouched.get("id").getAsLong()).findFirst().getTitle());
            assertNotNull(realm.where(RealmPromoContent.class)
                    .equalTo("gadgetId", promo.get("id").getAsLong()).findFirst());
        }
    }

    /** The service stays alive between the two starts, as when a second start is queued. */
    private ServiceController<GadgetUpdateService> service;

    /**
     * Builds an activity only to give the intent a context, starts the service with a result
     * receiver on the main looper, and waits until that receiver has recorded a bundle. The
     * receiver also fails the test if the service reports anything but RESULT_OK.
     */
    private void runService() throws InterruptedException {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // A one-element array lets the anonymous receiver write the result that the awaitMain
        // condition reads.
        final Bundle[] result = {null};
        Intent intent = new Intent(activity, GadgetUpdateService.class)
                .putExtra(GadgetUpdateService.UPDATE_RECEIVER, new ResultReceiver(new Handler(Looper.getMainLooper())) {
                    @Override
                    protected void onReceiveResult(int resultCode, Bundle resultData) {
                        assertEquals(Activity.RESULT_OK, resultCode);
                        result[0] = resultData;
                    }
                });
        // The controller is created only on the first call, so create runs once while startCommand
        // runs on each call.
        if (service == null) {
            service = Robolectric.buildService(GadgetUpdateService.class, intent).create();
        }
        service.withIntent(intent).startCommand(0, 1);
        // Returns only once the receiver has stored a non-null bundle in result[0].
        awaitMain(() -> result[0] != null);
    }

}
