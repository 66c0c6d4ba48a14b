/*
 * Robolectric tests that open gadgets through BackendRule, which gives each test a fresh local
 * backend serving sample data and a cleared app state. Most expected values are read back from the
 * server's own sample JSON, so the checks follow that data. Each test opens a gadget from the
 * app's list and uses awaitMain to let background loading reach the main looper. It then clicks
 * views and compares the next started activity's intent with one it built and registered through
 * handled().
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.handled;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.net.Uri;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.gadgets.employees.EmployeesContentFragment;
import com.lannoren.appmakerstorenative.gadgets.qrcode.QrcodeContentFragment;
import com.google.gson.JsonArray;
import com.rengwuxian.materialedittext.MaterialEditText;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.Collections;

/** The employees, QR code, email and promo gadgets, opened from the app's gadget list. */
@RunWith(RobolectricTestRunner.class)
public class ContentGadgetsTest {

    /**
     * Starts the backend before each test and stops it afterwards, clearing the singletons an
     * earlier test left behind.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void anEmployeeShowsAndHisContactButtonsMailAndCall() throws Exception {
        GadgetActivity gadget = backend.openGadget("employees");
        JsonObject anna = backend.gadget("employees").getAsJsonArray("employees_items").get(0).getAsJsonObject();
        RecyclerView list = gadget.findViewById(R.id.recyclerView);
        // The list fills in the background, so the wait holds until the adapter has two rows
        // before any row is tapped.
        awaitMain(() -> list.getAdapter().getItemCount() == 2);
        rowWithText(list, anna.get("name").getAsString()).performClick();
        // Tapping a row replaces the fragment in the container; the wait ends once
        // EmployeesContentFragment is the one shown.
        awaitMain(() -> shown(gadget) instanceof EmployeesContentFragment);

        assertEquals(anna.get("name").getAsString(), text(gadget, R.id.textViewNameEmployeesContent));
        assertEquals(anna.get("employee_position").getAsString(), text(gadget, R.id.textViewEmployeesPositionEmployeesContent));
        JsonArray contacts = anna.getAsJsonArray("contacts");
        // Contacts are read by position: index 0 is used as the email address and index 1 as the
        // phone number. handled() makes the device appear to have an app for each intent.
        Intent mail = handled(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", value(contacts, 0), null)));
        Intent call = handled(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", value(contacts, 1), null)));
        gadget.findViewById(R.id.buttonEmailEmployeesContent).performClick();
        // filterEquals compares action, data, type, categories and component but not extras, so
        // this checks that the button sent a mailto intent with the first contact's value.
        assertTrue(mail.filterEquals(nextStarted()));
        gadget.findViewById(R.id.buttonPhoneEmployeesContent).performClick();
        assertTrue(call.filterEquals(nextStarted()));
    }

    @Test
    public void aQrCodeShowsWhatItHoldsAndItsActionOpensIt() throws Exception {
        GadgetActivity gadget = backend.openGadget("qrcode");
        JsonArray codes = backend.gadget("qrcode").getAsJsonArray("qrcode_items");
        RecyclerView list = gadget.findViewById(R.id.recyclerView);
        // The wait ends once the list holds as many rows as the sample has QR codes.
        awaitMain(() -> list.getAdapter().getItemCount() == codes.size());

        JsonObject site = codes.get(0).getAsJsonObject();
        Intent open = handled(new Intent(Intent.ACTION_VIEW, Uri.parse(site.get("link").getAsString())));
        rowWithText(list, site.get("name").getAsString()).performClick();
        awaitMain(() -> shown(gadget) instanceof QrcodeContentFragment);
        // The content screen shows the first code's link as text, and its action button is
        // expected to open that link with ACTION_VIEW.
        assertEquals(site.get("link").getAsString(), text(gadget, R.id.tvQrCodeContent));
        gadget.findViewById(R.id.btnAction).performClick();
        assertTrue(open.filterEquals(nextStarted()));

        // After going back, the wait looks the RecyclerView up again instead of reusing list,
        // since the list shown now may be a different view.
        gadget.onBackPressed();
        JsonObject booking = codes.get(2).getAsJsonObject();
        // The third code is read for its email, so its action is expected to start a SENDTO mailto
        // intent rather than a view intent.
        Intent mail = handled(new Intent(Intent.ACTION_SENDTO, Uri.fromParts("mailto", booking.get("email").getAsString(), null)));
        awaitMain(() -> gadget.findViewById(R.id.recyclerView) != null
                && ((RecyclerView) gadget.findViewById(R.id.recyclerView)).getAdapter().getItemCount() == codes.size());
        rowWithText(gadget.findViewById(R.id.recyclerView), booking.get("name").getAsString()).performClick();
        awaitMain(() -> shown(gadget) instanceof QrcodeContentFragment);
        gadget.findViewById(R.id.btnAction).performClick();
        assertTrue(mail.filterEquals(nextStarted()));
    }

    @Test
    public void anAddressIsSubscribedOnceAndAnInvalidOneIsNotSent() throws Exception {
        GadgetActivity gadget = backend.openGadget("email");
        long gadgetId = backend.gadget("email").get("id").getAsLong();
        MaterialEditText email = gadget.findViewById(R.id.email_email);
        View subscribe = gadget.findViewById(R.id.email_subscribe);

        // An address with no top-level domain fails validation in the field itself: it shows the
        // not-email error, and nothing reaches the server, as the later subscriber check confirms.
        email.setText("reader@example");
        subscribe.performClick();
        assertEquals(gadget.getString(R.string.formvalidations_not_email), email.getError().toString());

        email.setText("reader@example.org");
        subscribe.performClick();
        // The subscribe request answers in the background; the toast count shows when its answer
        // has arrived.
        awaitMain(() -> ShadowToast.shownToastCount() == 1);
        assertEquals(gadget.getString(R.string.email_success_list_created), ShadowToast.getTextOfLatestToast());
        // The server keeps subscribers in a set per gadget id; only the valid address is in it.
        assertEquals(Collections.singleton("reader@example.org"), backend.server.emailSubscribers.get(gadgetId));

        // Subscribing the same address again must show the error toast; waiting for a count of 2
        // makes sure a new toast was shown.
        subscribe.performClick();
        awaitMain(() -> ShadowToast.shownToastCount() == 2);
        assertEquals(gadget.getString(R.string.email_error_list_created), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void thePromoGadgetShowsItsPromotionsOnceTheUpdateStoredThem() throws Exception {
        GadgetActivity gadget = backend.openGadget("promo");
        // The promo gadget changed since the app stored it: the update that the app started
        // fetches the gadget and its promo content.
        JsonObject promo = backend.gadget("promo");
        promo.addProperty("updated_at", promo.get("updated_at").getAsLong() + 60);
        // Opening the gadget queued a GadgetUpdateService start. Robolectric does not run it on
        // its own, so the service is built from that intent and its start command is run here.
        Robolectric.buildService(GadgetUpdateService.class, shadowOf(RuntimeEnvironment.getApplication())
                .getNextStartedService()).create().startCommand(0, 1);
        // The promotions sit in the server data under promo, keyed by the gadget's id as a string.
        JsonArray promos = backend.server.data().getAsJsonObject("promo")
                .getAsJsonObject(promo.get("id").getAsString()).getAsJsonArray("promos");
        RecyclerView list = gadget.findViewById(R.id.recyclerView);
        // The rows appear only once the update has stored the promotions, so the wait holds until
        // their count matches the server's.
        awaitMain(() -> list.getAdapter().getItemCount() == promos.size());
        JsonObject first = promos.get(0).getAsJsonObject();
        View row = rowWithText(list, first.get("title").getAsString());
        // The same row must also show the promotion's description.
        assertTrue(StartApp.texts(row).contains(first.get("description").getAsString()));
    }

    /**
     * Reads the value field of the contact at this position in an employee's contacts array.
     */
    private static String value(JsonArray contacts, int index) {
        return contacts.get(index).getAsJsonObject().get("value").getAsString();
    }

    private static String text(GadgetActivity gadget, int id) {
        return ((TextView) gadget.findViewById(id)).getText().toString();
    }
}
