/*
 * Exercises the take-away shop's browsing and cart on Robolectric with BackendRule's sample shop,
 * as a guest on device 'device-1'. Navigation helpers wait on the shown fragment: listShowing for
 * a list containing a text, openProduct for a category, then a product, then its details screen,
 * and cartShowing for a cart with a given number of lines. Cart effects are checked in the
 * server's carts map through cart(), which flattens every cart into 'name quantity;' pairs. Prices
 * on screen follow the product data, e.g. a Large Margherita at 11.00 plus 0.50 for olives.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.v4.app.Fragment;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.support.v7.widget.SearchView;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.gadgets.take_away.cart.TakeAwayCartFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.chooser.ChooseCategoryActivity;
import com.lannoren.appmakerstorenative.gadgets.take_away.details.EditCustomPriceDialog;
import com.lannoren.appmakerstorenative.gadgets.take_away.details.TakeAwayDetailsFragment;
import com.lannoren.appmakerstorenative.gadgets.take_away.process_order.TakeAwayProcessOrderFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.List;

/** The take-away shop: browsing, searching, the category chooser, a product's screen and the cart. */
@RunWith(RobolectricTestRunner.class)
public class TakeAwayShopTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Before
    public void deviceId() {
        // Fixed, so the guest's cart on the server has a stable key.
        Settings.Secure.putString(RuntimeEnvironment.getApplication().getContentResolver(),
                Settings.Secure.ANDROID_ID, "device-1");
    }

    /** The list of the screen shown, once it shows the text. */
    private static RecyclerView listShowing(GadgetActivity shop, String text) throws InterruptedException {
        // The list fills asynchronously and page by page, so the wait is on the text and not just
        // on the list's presence.
        awaitMain(() -> shown(shop).getView() != null && shown(shop).getView().findViewById(R.id.recyclerView) != null
                && texts(shown(shop).getView().findViewById(R.id.recyclerView)).contains(text));
        return shown(shop).getView().findViewById(R.id.recyclerView);
    }

    /** Opens a category's row, then a product's row, and waits for the product's screen. */
    private static View openProduct(GadgetActivity shop, String category, String product) throws InterruptedException {
        // Each row is waited for first, as the next list loads only after the previous tap.
        rowWithText(listShowing(shop, category), category).performClick();
        rowWithText(listShowing(shop, product), product).performClick();
        // The title check makes sure the details screen shows this product and not one still on
        // screen.
        awaitMain(() -> shown(shop) instanceof TakeAwayDetailsFragment && shown(shop).getView() != null
                && product.equals(text(shown(shop).getView(), R.id.tvTitle)));
        return shown(shop).getView();
    }

    private static String text(View view, int id) {
        return String.valueOf(((TextView) view.findViewById(id)).getText());
    }

    /** The quantity of the cart's lines, by product name. */
    private String cart() {
        // E.g. a cart holding two Calzone gives 'Calzone 2;', and no lines at all give ''.
        StringBuilder cart = new StringBuilder();
        for (List<JsonObject> lines : backend.server.takeAway.carts.values()) {
            for (JsonObject line : lines) {
                cart.append(line.getAsJsonObject("product").get("name").getAsString()).append(" ").append(line.get("quantity")).append(";");
            }
        }
        return cart.toString();
    }

    @Test
    public void theShopShowsItsCategoriesPageByPageWithTheBottomBar() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        RecyclerView list = listShowing(shop, "Pizza");
        // Two a page: the third category comes with the next page.
        awaitMain(() -> texts(list).contains("Desserts"));
        assertTrue(texts(list).toString(), texts(list).containsAll(List.of("Pizza", "From the stone oven", "Drinks", "3")));
        // On the shop's first screen the bottom bar is visible with Products selected.
        assertEquals(View.VISIBLE, shop.findViewById(R.id.llBottomBar).getVisibility());
        assertTrue(shop.findViewById(R.id.btnProducts).isSelected());
        // The picker's title shows the shop's name until a category is opened.
        assertEquals("Order Online", text(shop.findViewById(R.id.llCategoryPicker), R.id.tvTitle));
    }

    @Test
    public void aCategoryShowsItsDescriptionAndProductsAndASearchFindsProductsInAllCategories() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        rowWithText(listShowing(shop, "Pizza"), "Pizza").performClick();
        // Pizza's product list, with its prices and tags, plus the category's description view.
        RecyclerView pizza = listShowing(shop, "Pepperoni");
        assertTrue(texts(pizza).toString(), texts(pizza).containsAll(List.of("Margherita", "8.50 EUR", "Spicy")));
        assertTrue(pizza.findViewById(R.id.text_view_description) != null);
        assertEquals("Pizza", text(shop.findViewById(R.id.llCategoryPicker), R.id.tvTitle));

        // The first options item holds the SearchView.
        SearchView search = (SearchView) shadowOf(shop).getOptionsMenu().getItem(0).getActionView();
        // Submits an upper-case query while Pizza is open; it still finds 'Espresso' from Hot
        // drinks, so the match ignores case and the open category.
        search.setQuery("ESPRESSO", true);
        RecyclerView found = listShowing(shop, "Espresso");
        // Exactly one product matches.
        assertEquals(1, found.getAdapter().getItemCount());
    }

    @Test
    public void thePickedSubcategoryOpensOverTheShopsFirstScreen() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        listShowing(shop, "Pizza");
        shop.findViewById(R.id.llCategoryPicker).performClick();
        // The picker starts ChooseCategoryActivity, which is then built from that intent.
        Intent started = nextStarted();
        ChooseCategoryActivity chooser = Robolectric.buildActivity(ChooseCategoryActivity.class, started).setup().get();
        // The categories list in the chooser's first fragment.
        RecyclerView categories = chooser.getSupportFragmentManager().findFragmentById(R.id.categoryFragment).getView().findViewById(R.id.rvCategories);
        awaitMain(() -> texts(categories).contains("Drinks"));
        rowWithText(categories, "Drinks").performClick();
        // Picking Drinks fills the second fragment's list with that category's subcategories.
        RecyclerView subcategories = chooser.getSupportFragmentManager()
                .findFragmentById(R.id.subcategoryFragment).getView().findViewById(R.id.rvCategories);
        // Drinks holds a product of its own: it is listed before its subcategory.
        awaitMain(() -> texts(subcategories).equals(List.of("Drinks", "1", "Hot drinks", "2")));
        rowWithText(subcategories, "Hot drinks").performClick();
        // A subcategory tap ends the chooser with its result.
        assertTrue(chooser.isFinishing());

        // Handed back to the shop, which then shows that subcategory's products.
        shadowOf(shop).receiveResult(started, shadowOf(chooser).getResultCode(), shadowOf(chooser).getResultIntent());
        RecyclerView hotDrinks = listShowing(shop, "Espresso");
        assertTrue(texts(hotDrinks).contains("Tea"));
        // The picker's title shows the category and its subtitle the subcategory.
        assertEquals("Drinks", text(shop.findViewById(R.id.llCategoryPicker), R.id.tvTitle));
        assertEquals("Hot drinks", text(shop.findViewById(R.id.llCategoryPicker), R.id.tvSubtitle));
        // Back goes to the shop's first screen.
        shop.onBackPressed();
        listShowing(shop, "Pizza");
    }

    @Test
    public void aProductShowsItsSaleStockSizesAndExtrasSharesAndSwipesToTheNext() throws Exception {
        // Set before opening, so the details screen turns a drag past its end into the next
        // product.
        backend.gadget("take_away").getAsJsonObject("settings").addProperty("is_jump_to_next_item_while_scrolling", true);
        GadgetActivity shop = backend.openGadget("take_away");
        View margherita = openProduct(shop, "Pizza", "Margherita");
        // Two sizes, each with its own price.
        assertEquals(2, ((Spinner) margherita.findViewById(R.id.spinnerPrice)).getAdapter().getCount());
        assertTrue(StartApp.texts(margherita.findViewById(R.id.llSubproducts)).containsAll(List.of("Extras", "Extra cheese - 1.00 EUR")));
        assertEquals("New", text(margherita, R.id.tvStatus));
        assertEquals("Pizza", text(margherita, R.id.tvCategory));

        // Share starts a chooser, and the share intent itself travels in EXTRA_INTENT.
        shadowOf(shop).clickMenuItem(R.id.menu_item_share);
        Intent share = nextStarted().getParcelableExtra(Intent.EXTRA_INTENT);
        // The link ends with the gadget and product ids.
        assertTrue(share.getStringExtra(Intent.EXTRA_TEXT).endsWith("/gadgets/114/datas/1411"));

        // Dragging past the bottom goes on to the next product.
        View scrollView = margherita.findViewById(R.id.scrollView);
        // ScrollView.scrollTo clamps, so this lands at the very end of the content.
        scrollView.scrollTo(0, Integer.MAX_VALUE);
        long time = SystemClock.uptimeMillis();
        // Down at y 500, moved to 300 within 50 ms, released: a 200 px upward drag at the bottom.
        scrollView.dispatchTouchEvent(MotionEvent.obtain(time, time, MotionEvent.ACTION_DOWN, 100, 500, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(time, time + 50, MotionEvent.ACTION_MOVE, 100, 300, 0));
        scrollView.dispatchTouchEvent(MotionEvent.obtain(time, time + 100, MotionEvent.ACTION_UP, 100, 300, 0));
        // The same view object, now bound to the next product.
        awaitMain(() -> "Pepperoni".equals(text(margherita, R.id.tvTitle)));
        // Pepperoni is 25% off its 12.00, i.e. 9.00.
        assertEquals("25%", text(margherita, R.id.tvSale));
        assertEquals("12.00", text(margherita, R.id.tvInitialPrice));
        assertEquals("Only 3 left", text(margherita, R.id.tvRemainItemsAlert));
        // With one price only, the size spinner is hidden.
        assertEquals(View.GONE, margherita.findViewById(R.id.spinnerPrice).getVisibility());
        // Pepperoni has no extras: Margherita's are gone.
        assertEquals(0, ((ViewGroup) margherita.findViewById(R.id.llSubproducts)).getChildCount());
    }

    @Test
    public void addingAsksForTheLeastQuantityAndRemovingBelowItEmptiesTheLine() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        View calzone = openProduct(shop, "Pizza", "Calzone");
        // Calzone has a least quantity, so the first add asks for it to be confirmed.
        calzone.findViewById(R.id.btnAddToCartMain).performClick();
        AlertDialog alert = (AlertDialog) ShadowDialog.getLatestDialog();
        alert.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The confirmed add puts the least quantity, 2, in the cart, and the bar's badge shows it
        // too.
        awaitMain(() -> "2".equals(text(calzone, R.id.tvCountInCart)));
        assertEquals("Calzone 2;", cart());
        assertEquals("2", ((TextView) shop.findViewById(R.id.tvCount)).getText().toString());

        // Add goes from 2 to 3; the first remove gives 2, and the second would give 1, below the
        // least, so the line is deleted and the count hidden.
        calzone.findViewById(R.id.btnAddToCart).performClick();
        awaitMain(() -> "3".equals(text(calzone, R.id.tvCountInCart)));
        calzone.findViewById(R.id.btnRemoveFromCart).performClick();
        calzone.findViewById(R.id.btnRemoveFromCart).performClick();
        awaitMain(() -> calzone.findViewById(R.id.tvCountInCart).getVisibility() == View.GONE);
        assertEquals("", cart());
    }

    @Test
    public void theStockLimitsTheCartAndAnEmptyStockHidesTheCartButtons() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        View pepperoni = openProduct(shop, "Pizza", "Pepperoni");
        // Four adds against a stock of 3: the fourth is refused with a toast.
        for (int i = 0; i < 4; i++) {
            pepperoni.findViewById(R.id.btnAddToCart).performClick();
        }
        awaitMain(() -> "Only 3 left".equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("Pepperoni 3;", cart());

        // Two backs return from the product and from the category to the first screen.
        shop.onBackPressed();
        shop.onBackPressed();
        rowWithText(listShowing(shop, "Drinks"), "Drinks").performClick();
        View tea = openProduct(shop, "Hot drinks", "Tea");
        // Tea has no stock: the not-available note replaces the add button.
        assertEquals(View.VISIBLE, tea.findViewById(R.id.tvNotAvailableForOrder).getVisibility());
        assertEquals(View.GONE, tea.findViewById(R.id.btnAddToCartMain).getVisibility());
    }

    @Test
    public void aPriceOfTheUsersOwnGoesIntoTheCart() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        View voucher = openProduct(shop, "Desserts", "Gift voucher");
        // Opens the price dialog, which is looked up by its tag once it has been added.
        voucher.findViewById(R.id.btnEditPrice).performClick();
        awaitMain(() -> shop.getSupportFragmentManager().findFragmentByTag(EditCustomPriceDialog.Companion.getTAG()) != null);
        Fragment dialog = shop.getSupportFragmentManager().findFragmentByTag(EditCustomPriceDialog.Companion.getTAG());
        ((EditText) dialog.getView().findViewById(R.id.etPrice)).setText("0");
        // 0 is refused, so the dialog stays added.
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        assertTrue(dialog.isAdded());
        ((EditText) dialog.getView().findViewById(R.id.etPrice)).setText("25");
        // 25 is accepted and shown as the product's price.
        dialog.getView().findViewById(R.id.btnSubmit).performClick();
        assertEquals("25.00", text(voucher, R.id.tvPrice));

        voucher.findViewById(R.id.btnAddToCartMain).performClick();
        awaitMain(() -> "1".equals(text(voucher, R.id.tvCountInCart)));
        // The server line keeps the custom price as both price and initial_price.
        JsonObject line = backend.server.takeAway.carts.values().iterator().next().get(0);
        assertEquals(25.0, line.get("price").getAsDouble(), 0.001);
        assertEquals(25.0, line.get("initial_price").getAsDouble(), 0.001);
        // Once the product is in the cart, its price can no longer be edited.
        assertTrue(!voucher.findViewById(R.id.btnEditPrice).isEnabled());
    }

    /** The cart's screen, once it shows this many lines. */
    private static View cartShowing(GadgetActivity shop, int lines) throws InterruptedException {
        // Waits for the exact number of lines, not just for a filled list.
        awaitMain(() -> shown(shop) instanceof TakeAwayCartFragment && shown(shop).getView() != null
                && ((RecyclerView) shown(shop).getView().findViewById(R.id.rvProducts)).getAdapter() != null
                && ((RecyclerView) shown(shop).getView().findViewById(R.id.rvProducts)).getAdapter().getItemCount() == lines);
        return shown(shop).getView();
    }

    @Test
    public void theCartShowsItsLinesWithTotalAndTaxAndALineIsRemoved() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        View margherita = openProduct(shop, "Pizza", "Margherita");
        ((Spinner) margherita.findViewById(R.id.spinnerPrice)).setSelection(1);
        ((CompoundButton) margherita.findViewById(141102)).setChecked(true);
        // Added with the second size and the extra ticked just above.
        margherita.findViewById(R.id.btnAddToCart).performClick();
        awaitMain(() -> "1".equals(text(margherita, R.id.tvCountInCart)));
        // With the product in the cart, the main button goes on to the cart.
        margherita.findViewById(R.id.btnAddToCartMain).performClick();
        View cart = cartShowing(shop, 1);
        RecyclerView lines = cart.findViewById(R.id.rvProducts);
        // Line total 11.00 + 0.50 = 11.50; with 10% VAT (1.15) the total is 12.65.
        assertTrue(texts(lines).toString(), texts(lines).containsAll(List.of("Margherita, Large", "+ Olives × 1: 0.50 EUR", "1 × 11.00 EUR")));
        assertEquals("Total: 12.65 EUR", text(cart, R.id.tvTotal));
        assertEquals("VAT 10.0%: 1.15 EUR", text(cart, R.id.tvTax));
        assertTrue(shop.findViewById(R.id.btnCart).isSelected());
        // The server line's initial_price is the chosen size's 11.00.
        assertEquals(11.0, backend.server.takeAway.carts.values().iterator().next().get(0).get("initial_price").getAsDouble(), 0.001);

        // Removing the only line empties the cart, which shows its empty view.
        rowWithText(lines, "Margherita, Large").findViewById(R.id.btnRemove).performClick();
        awaitMain(() -> cart.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
        assertEquals("", cart());
    }

    @Test
    public void linesNoLongerInStockAreDeletedBeforeTheOrderIsProcessed() throws Exception {
        GadgetActivity shop = backend.openGadget("take_away");
        View pepperoni = openProduct(shop, "Pizza", "Pepperoni");
        pepperoni.findViewById(R.id.btnAddToCart).performClick();
        awaitMain(() -> "1".equals(text(pepperoni, R.id.tvCountInCart)));
        shop.onBackPressed();
        // Back from Pepperoni returns to Pizza's list.
        rowWithText(listShowing(shop, "Margherita"), "Margherita").performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayDetailsFragment && shown(shop).getView() != null
                && "Margherita".equals(text(shown(shop).getView(), R.id.tvTitle)));
        View margherita = shown(shop).getView();
        margherita.findViewById(R.id.btnAddToCart).performClick();
        awaitMain(() -> "1".equals(text(margherita, R.id.tvCountInCart)));
        // The sixth product in the data; the assertions below expect it to be Pepperoni, whose
        // stock drops to 0 after it was added.
        JsonObject stock = backend.gadget("take_away").getAsJsonArray("take_away_items").get(5).getAsJsonObject();
        stock.addProperty("remaining_quantity", 0);

        shop.findViewById(R.id.btnCart).performClick();
        View cart = cartShowing(shop, 2);
        // The out-of-stock line stays listed, marked as not available.
        assertEquals(View.VISIBLE, rowWithText(cart.findViewById(R.id.rvProducts), "Pepperoni").findViewById(R.id.tvNotAvailable).getVisibility());
        // The total counts only Margherita: 8.50 × 1.1 = 9.35.
        assertEquals("Total: 9.35 EUR", text(cart, R.id.tvTotal));
        // Continue asks to delete the unavailable lines, and confirming deletes them before
        // process order opens.
        cart.findViewById(R.id.btnContinue).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMain(() -> shown(shop) instanceof TakeAwayProcessOrderFragment);
        assertEquals("Margherita 1;", cart());
    }
}
