/*
 * Robolectric tests of the events gadget against BackendRule's local backend and its sample
 * events. Each test fixes the device id to device-1. The last test adds a guest from device-2 and
 * expects only the entry made from this device to offer a refuse button. The tests wait with
 * awaitMain, because lists, dialogs and server answers arrive through the main looper after
 * background work.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.provider.Settings;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.EditText;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.realm.RealmGadget;
import com.lannoren.appmakerstorenative.gadgets.events.EventsAttendDialogFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.List;

import io.realm.Realm;

/** The events gadget: the list and its order, an event's details, attending and refusing. */
@RunWith(RobolectricTestRunner.class)
public class EventsGadgetTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void deviceId() {
        // Gives this device a known ANDROID_ID, distinct from the device-2 that the other guest
        // uses below.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    @Test
    public void listsTheEventsByStartTimeAndTheSortFlipsTheOrder() throws Exception {
        GadgetActivity events = backend.openGadget("events");
        RecyclerView list = events.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getAdapter().getItemCount() == 2);
        // Coffee Tasting must come before Live Jazz Evening. The texts are passed as the failure
        // message, so a failure shows the order that was seen.
        assertTrue(texts(list).toString(), texts(list).indexOf("Coffee Tasting") < texts(list).indexOf("Live Jazz Evening"));
        // Neither event has been seen yet: both carry the "new" badge.
        assertEquals(View.VISIBLE, rowWithText(list, "Coffee Tasting").findViewById(R.id.buble).getVisibility());
        assertEquals(View.VISIBLE, rowWithText(list, "Live Jazz Evening").findViewById(R.id.buble).getVisibility());

        // The sort menu item reverses the order; the wait holds until the re-sorted list shows
        // Live Jazz Evening first.
        shadowOf(events).clickMenuItem(R.id.menu_item_sort_events);
        awaitMain(() -> texts(list).indexOf("Live Jazz Evening") < texts(list).indexOf("Coffee Tasting"));
    }

    @Test
    public void anEventShowsItsDetailsAndTheGuestStatusAfterAttendingAndRefusing() throws Exception {
        GadgetActivity events = backend.openGadget("events");
        RecyclerView list = events.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getAdapter().getItemCount() == 2);
        rowWithText(list, "Live Jazz Evening").performClick();
        // The detail list counts as loaded once it shows 12; after a successful attend the same
        // list is expected to show 13.
        awaitMain(() -> events.findViewById(R.id.list) != null && texts(events.findViewById(R.id.list)).contains("12"));
        RecyclerView detail = events.findViewById(R.id.list);
        assertTrue(texts(detail).containsAll(List.of("Live Jazz Evening", "1 Quay Road, Plymouth")));
        // Seen now: the gadget's badge counts one unseen event.
        awaitMain(() -> Realm.getDefaultInstance().where(RealmGadget.class).equalTo("id", 103L).findFirst().getEventsCount() == 1);

        // Attend opens EventsAttendDialogFragment. Fragment transactions commit later, so the wait
        // looks the dialog up by its tag.
        shadowOf(events).clickMenuItem(R.id.events_attend);
        awaitMain(() -> events.getSupportFragmentManager().findFragmentByTag(EventsAttendDialogFragment.TAG) != null);
        View dialog = ((EventsAttendDialogFragment) events.getSupportFragmentManager()
                .findFragmentByTag(EventsAttendDialogFragment.TAG)).getView();
        EditText email = dialog.findViewById(R.id.etEmail);
        email.setText("ann@example");
        dialog.findViewById(R.id.btnAttend).performClick();
        // An address without a top-level domain is refused in the dialog with the not-email error.
        assertEquals(events.getString(R.string.formvalidations_not_email), String.valueOf(email.getError()));
        email.setText("ann@example.com");
        dialog.findViewById(R.id.btnAttend).performClick();
        // With a valid address, the wait holds until the detail lists it with the status Going and
        // shows 13.
        awaitMain(() -> texts(detail).containsAll(List.of("ann@example.com", "Going", "13")));

        // The refuse button is found in the row for this device's own entry.
        View refuse = rowWithText(detail, "ann@example.com").findViewById(R.id.events_button_refuse);
        refuse.performClick();
        awaitMain(() -> texts(detail).contains("Refused"));
        // Once refused, the entry reads Refused and its refuse button is gone.
        assertEquals(View.GONE, rowWithText(detail, "ann@example.com").findViewById(R.id.events_button_refuse).getVisibility());
    }

    @Test
    public void withAllUsersShownOnlyTheOwnEntryCanBeRefused() throws Exception {
        // The sample's settings are changed on the server before the gadget opens, so the app
        // receives them with the gadget.
        backend.gadget("events").getAsJsonObject("settings").addProperty("is_show_all_users", true);
        // A guest from another device for event 1032 of gadget 103. The detail of Coffee Tasting
        // is expected to show this guest, with the approved status shown as Going.
        JsonObject other = new JsonObject();
        other.addProperty("id", 1);
        other.addProperty("gadget_id", 103);
        other.addProperty("event_id", "1032");
        other.addProperty("uuid", "device-2");
        other.addProperty("email", "bob@example.com");
        other.addProperty("status", "approved");
        backend.server.attendees.add(other);
        GadgetActivity events = backend.openGadget("events");
        RecyclerView list = events.findViewById(R.id.recyclerView);
        awaitMain(() -> list.getAdapter().getItemCount() == 2);
        rowWithText(list, "Coffee Tasting").performClick();
        awaitMain(() -> events.findViewById(R.id.list) != null
                && texts(events.findViewById(R.id.list)).containsAll(List.of("bob@example.com", "Going", "6")));
        RecyclerView detail = events.findViewById(R.id.list);
        // The other device's entry shows no refuse button.
        assertEquals(View.GONE, rowWithText(detail, "bob@example.com").findViewById(R.id.events_button_refuse).getVisibility());

        shadowOf(events).clickMenuItem(R.id.events_attend);
        awaitMain(() -> events.getSupportFragmentManager().findFragmentByTag(EventsAttendDialogFragment.TAG) != null);
        View dialog = ((EventsAttendDialogFragment) events.getSupportFragmentManager()
                .findFragmentByTag(EventsAttendDialogFragment.TAG)).getView();
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("ann@example.com");
        dialog.findViewById(R.id.btnAttend).performClick();
        // Here this device's new entry reads Waiting for approval, and because it is its own, its
        // refuse button is visible.
        awaitMain(() -> texts(detail).containsAll(List.of("ann@example.com", "Waiting for approval")));
        assertEquals(View.VISIBLE, rowWithText(detail, "ann@example.com").findViewById(R.id.events_button_refuse).getVisibility());
    }
}
