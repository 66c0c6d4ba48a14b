/*
 * Runs AppContentRequest through an AppSpiceManager against the rule's backend, then checks what
 * ends up in Realm and which listener callback fires. load() runs one request and waits until any
 * one of the three callbacks has set done, then returns the recorded Outcome. Before loading,
 * tests edit backend.server.data() or stop the server to reach each path: removing "status" for a
 * server error, removing a gadget for deletion, stopping the server for no network. setUp starts
 * the spice manager on a set-up activity and opens the default Realm; tearDown closes the Realm
 * and stops the manager.
 */
package com.lannoren.appmakerstorenative.data.network.request;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Activity;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.BackendRule;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmGotowebItem;
import com.lannoren.appmakerstorenative.data.network.AppSpiceManager;
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener;
import com.lannoren.appmakerstorenative.data.realm.RealmAppContent;
import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;

import org.junit.After;
import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import io.realm.Realm;
import io.realm.RealmResults;

/** The start-up load: status, credentials, publish data and content, stored in Realm. */
@RunWith(RobolectricTestRunner.class)
public class AppContentRequestTest {

    @Rule
    public BackendRule backend = new BackendRule();

    private Activity activity;
    private AppSpiceManager spiceManager;
    private Realm realm;

    @Before
    public void setUp() {
        // The activity is passed both to spiceManager.start and to each AppContentRequest.
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        spiceManager = new AppSpiceManager();
        spiceManager.start(activity);
        // The test's own Realm instance, used for queries and the live list; it is closed in
        // tearDown.
        realm = Realm.getDefaultInstance();
    }

    @After
    public void tearDown() {
        realm.close();
        spiceManager.shouldStop();
    }

    @Test
    public void storesStatusContentAndGadgets() throws Exception {
        Outcome outcome = load();

        JsonObject app = backend.server.data().getAsJsonObject("app");
        // The stored name must equal the "name" in the data's app object.
        assertEquals(app.get("name").getAsString(), outcome.content.getName());
        RealmAppStatus status = RealmAppStatus.getInstance();
        assertNotNull(status);
        assertEquals(backend.server.data().getAsJsonObject("status").get("can_register").getAsBoolean(),
                status.getCanRegister());

        JsonArray gadgets = app.getAsJsonArray("gadgets");
        // There is one RealmGadget for each gadget in the data, and the stored content lists as
        // many.
        assertEquals(gadgets.size(), realm.where(RealmGadget.class).count());
        assertEquals(gadgets.size(), realm.where(RealmAppContent.class).findFirst().getGadgets().size());
        JsonObject gotoweb = backend.gadget("gotoweb");
        long gotowebId = gotoweb.get("id").getAsLong();
        // The gadget's items are found by their gadget.
        assertEquals(gotoweb.getAsJsonArray("gotoweb_items").size(),
                realm.where(RealmGotowebItem.class).equalTo("gadgetId", gotowebId).count());
    }

    @Test
    public void aNewLoadDeletesGadgetsGoneFromTheAppAndTellsLiveLists() throws Exception {
        load();
        // findAllAsync fills in later and calls the listener on each change. Waiting for the first
        // change makes before the loaded size, not the size of a still-empty result.
        RealmResults<RealmGadget> liveGadgets = realm.where(RealmGadget.class).findAllAsync();
        // A one-element array lets the lambda change the count.
        final int[] changes = {0};
        liveGadgets.addChangeListener(results -> changes[0]++);
        awaitMain(() -> changes[0] > 0);
        int before = liveGadgets.size();

        JsonObject gotoweb = backend.gadget("gotoweb");
        // Removes only the gotoweb gadget from the app's gadget list; the next load then sees one
        // gadget fewer.
        backend.server.data().getAsJsonObject("app").getAsJsonArray("gadgets").remove(gotoweb);
        // Reset so that the next wait ends only on a change that follows the second load.
        changes[0] = 0;
        load();
        awaitMain(() -> changes[0] > 0);

        // The live result seen before shrinks by exactly one, without a new query.
        assertEquals(before - 1, liveGadgets.size());
        long gotowebId = gotoweb.get("id").getAsLong();
        assertNull(realm.where(RealmGadget.class).equalTo("id", gotowebId).findFirst());
        // None of the gadget's items remain either.
        assertEquals(0, realm.where(RealmGotowebItem.class).equalTo("gadgetId", gotowebId).count());
    }

    @Test
    public void aServerErrorReachesTheListenerWithItsStatusAndMessage() throws Exception {
        // With no "status" entry the status call fails, and the test expects a 404 with "App not
        // found" to reach onRequestFailure.
        backend.server.data().remove("status");
        Outcome outcome = load();
        assertEquals(404, outcome.failureCode);
        assertEquals("App not found", outcome.failure.error.message);
        assertFalse(outcome.noNetwork);
    }

    @Test
    public void anUnreachableServerIsNoNetwork() throws Exception {
        // Once the server is stopped, the request reaches no server; this must call onNoNetwork
        // and never deliver content.
        backend.server.stop();
        Outcome outcome = load();
        assertTrue(outcome.noNetwork);
        assertNull(outcome.content);
    }


    private Outcome load() throws InterruptedException {
        final Outcome outcome = new Outcome();
        // A new request and listener for each call, so each load records into its own Outcome.
        spiceManager.execute(new AppContentRequest(activity), new ErrorRequestListener<RealmAppContent>() {
            @Override
            public void onRequestSuccess(RealmAppContent result) {
                outcome.content = result;
                outcome.done = true;
            }

            @Override
            public void onRequestFailure(int code, ErrorResponse response) {
                outcome.failureCode = code;
                outcome.failure = response;
                outcome.done = true;
            }

            @Override
            public void onNoNetwork() {
                outcome.noNetwork = true;
                outcome.done = true;
            }
        });
        // Returns once any one of the three callbacks has run; whichever fields that callback did
        // not set keep their defaults.
        awaitMain(() -> outcome.done);
        return outcome;
    }

    /**
     * Filled in by the callbacks. failureCode stays 0 and the object fields stay null when the
     * matching callback does not run.
     */
    private static class Outcome {
        boolean done;
        RealmAppContent content;
        int failureCode;
        ErrorResponse failure;
        boolean noNetwork;
    }
}
