/*
 * Walks the take-away checkout end to end on Robolectric. Carts and users are written into
 * BackendRule's server, the shopper signs in through the profile screen, and each test clicks
 * through cart, process order, delivery or discount choosers and payment. The helpers chain in
 * that order: cartOf fills the server cart, signIn authorizes, processOrder opens the cart and
 * then process order, and payment continues and taps Pay. Activities started for result are built
 * by hand, and their results are handed back with receiveResult. Outcomes are checked on the
 * screens and on the orders and carts the server keeps.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.TakeAwayCartFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderDetails;
import com.lannoren.appmakerstorenative.gadgets.take_away.order_history.TakeAwayOrderHistory;
import com.lannoren.appmakerstorenative.gadgets.take_away.payment.StripeDialogFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.payment.TakeAwayPaymentFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayDeliveryChooserFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment;
import com.stripe.android.Stripe;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Instant;
import java.util.ArrayList;
import java.util.List;

/** The take-away checkout: process order, delivery and discount choosers, payment, order history. */
@RunWith(RobolectricTestRunner.class)
public class TakeAwayCheckoutTest {

    /**
     * The signed-in shopper; the cart key and the order owner both use 'token-of-' plus this
     * address.
     */
    private static final String EMAIL = "grace@example.com";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The server-side user record; tests add locations or point_details before signing in and read
     * it back afterwards.
     */
    private JsonObject user;

    @Before
    public void shopper() {
        // Fixes the device id, which keys a guest's cart as 'guest:device-1'.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
        user = backend.addUser(EMAIL, "hopper1");
    }

    private JsonObject settings() {
        return backend.gadget("take_away").getAsJsonObject("settings");
    }

    /** The shop offers only this payment method and asks for no delivery type. */
    private void payingBy(String paymentSolution) {
        // Replaces payment_solutions with a one-entry array. The empty 'order' list of obligatory
        // fields removes the delivery-type demand that the first test runs into.
        settings().add("payment_solutions", JsonParser.parseString("[{\"value\":\"" + paymentSolution + "\"}]"));
        settings().getAsJsonObject("settings_obligatory_fields").add("order", new JsonArray());
    }

    /** The cart of the shopper (signed in, else the device's) on the server: quantities of products. */
    private void cartOf(String shopper, Object... productAndQuantity) {
        // Arguments come in pairs, name then quantity, e.g. ('Pepperoni', 2). Each pair scans all
        // take_away_items and adds a line for every product with exactly that name; an unknown
        // name adds nothing.
        List<JsonObject> lines = new ArrayList<>();
        for (int i = 0; i < productAndQuantity.length; i += 2) {
            for (com.google.gson.JsonElement item : backend.gadget("take_away").getAsJsonArray("take_away_items")) {
                JsonObject product = item.getAsJsonObject();
                if (product.get("name").getAsString().equals(productAndQuantity[i])) {
                    // initial_price falls back to price for products without one; the quantity
                    // object is written as its toString.
                    lines.add(JsonParser.parseString("{\"item_id\":" + product.get("id") + ",\"quantity\":" + productAndQuantity[i + 1]
                            + ",\"price\":" + product.get("price") + ",\"initial_price\":" + (product.has("initial_price")
                            ? product.get("initial_price") : product.get("price")) + ",\"sub_products\":[],\"product\":{\"id\":"
                            + product.get("id") + ",\"name\":" + product.get("name") + ",\"added_widget_id\":114}}").getAsJsonObject());
                }
            }
        }
        // Stored under '114/' plus the shopper key, replacing any earlier cart of that shopper;
        // 114 is the same value the line's product carries as added_widget_id.
        backend.server.takeAway.carts.put("114/" + shopper, lines);
    }

    private void cart(Object... productAndQuantity) {
        // The key of the signed-in EMAIL user.
        cartOf("user:token-of-" + EMAIL, productAndQuantity);
    }

    /** Signs in from the main screen's profile item. */
    private static void signIn() throws InterruptedException {
        // launch() gives the main activity; its profile item starts ShowUserActivity, which is
        // then built from the started intent.
        shadowOf(BackendRule.launch()).clickMenuItem(R.id.menu_item_profile);
        ShowUserActivity profile = Robolectric.buildActivity(ShowUserActivity.class, nextStarted()).setup().get();
        awaitMain(() -> profile.findViewById(R.id.editTextLogin) != null);
        LoginTest.signIn(profile, EMAIL, "hopper1");
        // Waits until the login has stored a token, so the screens opened next see a signed-in
        // user.
        awaitMain(UserToken::isAuthorized);
    }

    /** Opens the shop's cart from its bottom bar and goes on to the process-order screen. */
    private static View processOrder(GadgetActivity shop) throws InterruptedException {
        // The cart lists its lines asynchronously; Continue is tapped only once at least one line
        // is shown.
        shop.findViewById(R.id.btnCart).performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayCartFragment && shown(shop).getView() != null
                && ((RecyclerView) shown(shop).getView().findViewById(R.id.rvProducts)).getAdapter() != null
                && ((RecyclerView) shown(shop).getView().findViewById(R.id.rvProducts)).getAdapter().getItemCount() > 0);
        shown(shop).getView().findViewById(R.id.btnContinue).performClick();
        // tvTotalPay is filled once the totals are computed, so an empty text means the screen is
        // not ready yet.
        awaitMain(() -> shown(shop) instanceof TakeAwayProcessOrderFragment && shown(shop).getView() != null
                && !text(shown(shop).getView(), R.id.tvTotalPay).isEmpty());
        return shown(shop).getView();
    }

    /** Places the order on the payment screen that the process-order screen opened. */
    private static View payment(GadgetActivity shop, View processOrder) throws InterruptedException {
        // Continue reaches the payment screen only when nothing is missing, so any chooser must be
        // finished before this is called.
        processOrder.findViewById(R.id.btnContinue).performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayPaymentFragment && shown(shop).getView() != null);
        View payment = shown(shop).getView();
        // Returns right after tapping Pay; callers wait for the order, a dialog or a toast
        // themselves.
        payment.findViewById(R.id.btnPay).performClick();
        return payment;
    }

    private static String text(View view, int id) {
        // String.valueOf turns a null text into 'null' instead of throwing.
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    private static String dialogMessage() {
        // Reads the message view of the latest dialog, whichever screen opened it.
        return String.valueOf(((TextView) ShadowDialog.getLatestDialog().findViewById(android.R.id.message)).getText());
    }

    private List<JsonObject> orders() {
        // The live list the server keeps: placed orders show up here, and tests may add orders
        // beforehand.
        return backend.server.takeAwayOrders.orders;
    }

    @Test
    public void anOrderForDeliveryToASavedAddressIsSentAndPlacedForCash() throws Exception {
        // One saved address, so the delivery chooser lists exactly one location.
        user.add("locations", JsonParser.parseString("[{\"id\":7,\"title\":\"Home\",\"address\":\"1 Quay Road\","
                + "\"city\":\"Plymouth\",\"zipcode\":\"PL1 2AB\",\"phone\":\"+44 1752 000000\"}]"));
        // The door code is obligatory, and no other address field is.
        settings().add("location_obligatories", new JsonArray());
        // The first delivery custom field is the door code that the saved address lacks.
        settings().getAsJsonArray("delivery_custom_fields").get(0).getAsJsonObject().addProperty("is_obligatory", true);
        cart("Pepperoni", 2);
        signIn();
        GadgetActivity shop = backend.openGadget("take_away");
        View processOrder = processOrder(shop);
        // The order total uses initial prices and the discount is the sale: 2 × 12.00 = 24.00,
        // less 2 × 3.00 = 6.00; to pay is (24.00 − 6.00) × 1.1 = 19.80, the 10% VAT the cart
        // screen shows.
        assertEquals("24.00 EUR", text(processOrder, R.id.tvOrderTotal));
        assertEquals("6.00 EUR", text(processOrder, R.id.tvDiscount));
        assertEquals("19.80 EUR", text(processOrder, R.id.tvTotalPay));

        // The delivery type is obligatory: it is asked for, and nothing is sent.
        processOrder.findViewById(R.id.btnContinue).performClick();
        // The check comes before anything is sent, so the process-order fragment stays shown.
        assertEquals(shop.getString(R.string.please_choose_delivery_type), dialogMessage());
        assertTrue(shown(shop) instanceof TakeAwayProcessOrderFragment);

        processOrder.findViewById(R.id.btnChooseDeliveryType).performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayDeliveryChooserFragment && shown(shop).getView() != null);
        View chooser = shown(shop).getView();
        // Choosing delivery loads the shopper's saved locations.
        chooser.findViewById(R.id.btnDeliveryType).performClick();
        RecyclerView locations = chooser.findViewById(R.id.rvDeliveryLocations);
        awaitMain(() -> locations.getAdapter().getItemCount() == 1);
        // The first tap picks the lone address and shows it; the second sends it.
        chooser.findViewById(R.id.btnContinue).performClick();
        assertTrue(text(chooser, R.id.tvDeliveryDetails).contains("1 Quay Road"));
        chooser.findViewById(R.id.btnContinue).performClick();
        // The address has no door code: it is asked for in the address's form first.
        assertTrue(dialogMessage().endsWith("\nDoor code"));
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Runs the main thread's pending work from the dialog's click, which starts the address
        // form for result.
        shadowOf(Looper.getMainLooper()).idle();
        // peek leaves the started intent in the queue, so it can be taken again below for
        // receiveResult.
        ThemedActivity form = Robolectric.buildActivity(ThemedActivity.class,
                shadowOf(shop).peekNextStartedActivityForResult().intent).setup().get();
        ((EditText) ((ViewGroup) form.findViewById(R.id.llCustomViewsContainer)).getChildAt(0)).setText("4711");
        // Saving finishes the form and sets its result.
        shadowOf(form).clickMenuItem(R.id.action_save);
        awaitMain(form::isFinishing);
        // Hands the form's result back to the shop, as the system would when the form finishes.
        shadowOf(shop).receiveResult(shadowOf(shop).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        // The address now has its door code, so this tap sends the delivery choice.
        chooser.findViewById(R.id.btnContinue).performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayProcessOrderFragment);
        // The 2.50 fee adds 2.50 × 1.1 = 2.75 to the earlier 19.80, giving 22.55.
        assertEquals("2.50 EUR", text(processOrder, R.id.tvDeliveryPrice));
        assertEquals("22.55 EUR", text(processOrder, R.id.tvTotalPay));

        View payment = payment(shop, processOrder);
        assertTrue(text(payment, R.id.tvDeliveryAddress).endsWith("1 Quay Road"));
        // '(2)' is the order's item count, the two Pepperoni.
        awaitMain(() -> shown(shop) instanceof TakeAwayOrderHistory && shown(shop).getView() != null
                && texts(shown(shop).getView().findViewById(R.id.recyclerView)).contains("ORD #1 (2)"));
        // The order as the server stored it: status, payment, delivery type and total.
        JsonObject order = orders().get(0);
        assertEquals("new cash delivery 22.55", order.get("status").getAsString() + " " + order.get("payment_solution").getAsString()
                + " " + order.get("delivery_type").getAsString() + " " + order.get("total_price"));
        // Placing the order clears the shopper's cart on the server.
        assertTrue(backend.server.takeAway.carts.get("114/user:token-of-" + EMAIL).isEmpty());
    }

    @Test
    public void pointsPayOnlyWhenTheyCoverTheTotalWithTheExtraDiscountChosen() throws Exception {
        payingBy("points");
        // Nine points available for gadget 114, fewer than the 9.90 to pay.
        user.add("point_details", JsonParser.parseString("[{\"gadget_id\":114,\"available\":9,\"total\":9,\"spent\":0}]"));
        cart("Tiramisu", 2);
        signIn();
        GadgetActivity shop = backend.openGadget("take_away");
        View processOrder = processOrder(shop);
        // 9.90 is more than the 9 points, so Continue is refused and the dialog states the
        // balance.
        assertEquals("9.90 EUR", text(processOrder, R.id.tvTotalPay));
        processOrder.findViewById(R.id.btnContinue).performClick();
        assertTrue(dialogMessage(), dialogMessage().endsWith("Available points: 9"));
        assertTrue(shown(shop) instanceof TakeAwayProcessOrderFragment);

        processOrder.findViewById(R.id.btnAdditionalDiscount).performClick();
        // The discount chooser is started for result and built as its own GadgetActivity from that
        // intent.
        Intent started = shadowOf(shop).getNextStartedActivityForResult().intent;
        GadgetActivity chooser = Robolectric.buildActivity(GadgetActivity.class, started).setup().get();
        ListView discounts = shown(chooser).getView().findViewById(android.R.id.list);
        // Picking the first discount finishes the chooser with a result.
        discounts.performItemClick(discounts.getChildAt(0), 0, 0);
        assertTrue(chooser.isFinishing());
        shadowOf(shop).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        assertEquals("10%", text(processOrder, R.id.btnAdditionalDiscount));
        // 10% off 9.90 leaves 8.91, which the 9 points cover.
        assertEquals("8.91 EUR", text(processOrder, R.id.tvTotalPay));

        payment(shop, processOrder);
        awaitMain(() -> orders().size() == 1);
        assertEquals("paid 8.91", orders().get(0).get("status").getAsString() + " " + orders().get(0).get("total_price"));
        // The user record on the server now reads 0 available points.
        assertEquals(0, user.getAsJsonArray("point_details").get(0).getAsJsonObject().get("available").getAsInt());
    }

    @Test
    public void aCardIsPaidOnlyWithTheTokenStripeAnswers() throws Exception {
        payingBy("stripe");
        cart("Tiramisu", 1);
        signIn();
        GadgetActivity shop = backend.openGadget("take_away");
        payment(shop, processOrder(shop));
        // Pay opens the card dialog as a fragment tagged with its class name.
        awaitMain(() -> shop.getSupportFragmentManager().findFragmentByTag(StripeDialogFragment.class.getName()) != null);
        Fragment dialog = shop.getSupportFragmentManager().findFragmentByTag(StripeDialogFragment.class.getName());
        ViewGroup card = dialog.getView().findViewById(R.id.cardInputWidget);
        ((EditText) card.getChildAt(0)).setText("4242424242424242");
        // Before a test token is set, the purchase ends in this toast and places no order.
        dialog.getView().findViewById(R.id.btnPurchase).performClick();
        // No cancel while the token is asked for
        assertFalse(dialog.getView().findViewById(R.id.btnCancel).isEnabled());
        awaitMain(() -> "Card payments are not available".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(orders().isEmpty());

        Stripe.setTestToken("tok_4242");
        dialog.getView().findViewById(R.id.btnPurchase).performClick();
        awaitMain(() -> orders().size() == 1);
        assertEquals("paid stripe 4.95", orders().get(0).get("status").getAsString() + " "
                + orders().get(0).get("payment_solution").getAsString() + " " + orders().get(0).get("total_price"));
    }

    @Test
    public void aGuestIsAskedToSignInBeforeOrdering() throws Exception {
        // A cart under the guest key, which matches the ANDROID_ID set in shopper(); nobody signs
        // in.
        cartOf("guest:device-1", "Tiramisu", 1);
        GadgetActivity shop = backend.openGadget("take_away");
        processOrder(shop);
        // Without a sign-in, reaching process order shows the login dialog.
        AlertDialog login = (AlertDialog) ShadowDialog.getLatestDialog();
        assertEquals(shop.getString(R.string.take_away_login_message), dialogMessage());
        login.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the button's click run, so the profile screen gets started.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(ShowUserActivity.class.getName(), nextStarted().getComponent().getClassName());
    }

    @Test
    public void theHistoryShowsAPeriodsOrdersAndAnOrderIsBoughtAgain() throws Exception {
        // Template with %d for the id and %s for created_at, which Instant prints as ISO-8601;
        // total 13.5 = 9.00 + 2 × 2.25.
        String order = "{\"id\":%d,\"status\":\"paid\",\"created_at\":\"%s\",\"total_price\":13.5,\"widgets\":[114],"
                + "\"payment_solution\":\"cash\",\"delivery_type\":\"pick_up\",\"owner\":\"token-of-" + EMAIL + "\",\"items\":["
                + "{\"item_id\":1412,\"quantity\":1,\"price\":9.0,\"initial_price\":9.0,\"available\":true,\"sub_products\":[],"
                + "\"product\":{\"id\":1412,\"name\":\"Pepperoni\",\"added_widget_id\":114}},"
                + "{\"item_id\":1499,\"quantity\":2,\"price\":2.25,\"initial_price\":2.25,\"available\":true,\"sub_products\":[],"
                + "\"product\":{\"id\":1499,\"name\":\"Scone\",\"added_widget_id\":114}}]}";
        // Order 1 is 60 days old, order 2 is from now.
        orders().add(JsonParser.parseString(String.format(order, 1, Instant.now().minusSeconds(60 * 86400))).getAsJsonObject());
        orders().add(JsonParser.parseString(String.format(order, 2, Instant.now())).getAsJsonObject());
        signIn();
        GadgetActivity shop = backend.openGadget("take_away");
        shop.findViewById(R.id.btnHistory).performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayOrderHistory && shown(shop).getView() != null
                && texts(shown(shop).getView().findViewById(R.id.recyclerView)).contains("ORD #2 (3)"));
        RecyclerView history = shown(shop).getView().findViewById(R.id.recyclerView);
        // The default period leaves out the 60-day-old order.
        assertEquals(1, history.getAdapter().getItemCount());
        assertTrue(texts(history).containsAll(List.of("13.50 EUR", "Paid", "Order Online")));
        ((android.widget.Spinner) shown(shop).getView().findViewById(R.id.spinnerPeriod)).setSelection(3);
        // Spinner position 3 is a period long enough to take in the older order.
        awaitMain(() -> history.getAdapter().getItemCount() == 2);

        // '(3)' counts one Pepperoni and two Scones.
        rowWithText(history, "ORD #2 (3)").performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayOrderDetails && shown(shop).getView() != null);
        View details = shown(shop).getView();
        assertTrue(StartApp.texts(details).toString(), StartApp.texts(details).containsAll(List.of("Pepperoni (1)", "Scone (2)", "TOTAL")));
        // The FAB reorders: products no longer sold are skipped with a toast, the rest go into the
        // cart, and the cart is shown.
        details.findViewById(R.id.fab).performClick();
        awaitMain(() -> "1 products of this order are no longer sold".equals(ShadowToast.getTextOfLatestToast()));
        awaitMain(() -> shown(shop) instanceof TakeAwayCartFragment);
        List<JsonObject> cart = backend.server.takeAway.carts.get("114/user:token-of-" + EMAIL);
        // Only Pepperoni 1 reaches the cart, so Scone is the product the toast counted.
        assertEquals("Pepperoni 1", cart.get(0).getAsJsonObject("product").get("name").getAsString() + " " + cart.get(0).get("quantity"));
        assertEquals(1, cart.size());
    }
}
