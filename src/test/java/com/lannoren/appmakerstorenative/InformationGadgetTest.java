/*
 * Drives the information gadget's screens in Robolectric against the fake backend, checking both
 * what the list shows and what the server stored. Each test opens the gadget through the backend
 * rule, waits for the category "Around the Harbour" and usually walks down to an item. The tests
 * cover contacts and pictures, rating and its moderation notice, the map and its marker popup, the
 * tag filter in its two modes, and a team member creating and editing an item. The private helpers
 * find views by their shown text, wait for fragments to appear and read items back from the
 * server's JSON. signInTeamMember registers the user on the server and also stores the token and
 * the user locally, so screens opened after it see a signed-in team member.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.handled;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.gms.location.places.Place;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.MapView;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.Marker;
import com.google.gson.Gson;
import com.google.gson.JsonElement;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.gadgets.information.CreateItemFragment;
import com.lannoren.appmakerstorenative.gadgets.information.InformationDialogAddTagsFragment;
import com.lannoren.appmakerstorenative.gadgets.information.InformationDialogTagsFragment;
import com.lannoren.appmakerstorenative.gadgets.information.InformationMainFragment;
import com.lannoren.appmakerstorenative.gadgets.information.InformationMapActivity;
import com.lannoren.appmakerstorenative.gadgets.information.InformationRatingsFragment;
import com.lannoren.appmakerstorenative.gadgets.information.MapPopupFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;
import java.util.List;

/** The information gadget: browsing, rating, the map, the tag filter and team members' changes. */
@RunWith(RobolectricTestRunner.class)
public class InformationGadgetTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void browsesACategoryAndAnItemWithItsContactsAndPicture() throws Exception {
        GadgetActivity info = openItem("Maritime Museum");
        // The list's texts are passed as the assertion message, so a failure shows everything that
        // was on screen.
        assertTrue(texts(list(info)).toString(), texts(list(info)).containsAll(List.of("Maritime Museum",
                "5 Dock Lane, Plymouth", "museum, family", "Reception", "+441752000300", "Website", " (1)")));
        // The expected call intent is wrapped by handled; only its data is compared with the
        // activity that the Reception contact starts.
        Intent call = handled(new Intent(Intent.ACTION_VIEW, Uri.parse("tel:+441752000300")));
        contact(info, "Reception").performClick();
        assertEquals(call.getData(), nextStarted().getData());
        info.findViewById(R.id.ivPicture).performClick();
        // The picture click must start a screen whose args bundle mentions the item's picture
        // file.
        assertTrue(nextStarted().getBundleExtra("args").toString().contains("info_museum.jpg"));
    }

    @Test
    public void aRatedItemWaitsForModerationAndAnItemsRatingsAreListed() throws Exception {
        GadgetActivity info = openItem("Harbour Boat Trips");
        // A rating without stars is refused: the error shows and the item can still be rated.
        info.findViewById(R.id.btnRateIt).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        awaitMain(() -> "Rate must be from 1 to 5".equals(ShadowToast.getTextOfLatestToast()));
        assertTrue(texts(list(info)).contains(info.getString(R.string.rate_it)));
        info.findViewById(R.id.btnRateIt).performClick();
        // The second attempt takes the latest dialog, the one this click opened, and fills in four
        // stars and a comment.
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        ((RatingBar) dialog.findViewById(R.id.ratingBar)).setRating(4);
        ((EditText) dialog.findViewById(R.id.etComment)).setText("Lovely views");
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        String waiting = info.getString(R.string.your_feedback_is_waiting_for_moderation);
        awaitMain(() -> texts(list(info)).contains(waiting));
        // The first pending rating on the server is the one just sent; the regex cuts out
        // created_at so the comparison covers only the fixed fields.
        JsonObject sent = backend.server.information.pendingRatings.get(0);
        assertEquals("{\"name\":\"Guest\",\"comment\":\"Lovely views\",\"rate\":4,\"item_id\":1123}",
                sent.toString().replaceAll(",\"created_at\":\\d+", ""));

        // Going back to the category and reopening the same item must still show the moderation
        // notice, so the pending state survives reloading the item.
        info.onBackPressed();
        awaitMain(() -> texts(list(info)).contains("Around the Harbour"));
        rowWithText(list(info), "Harbour Boat Trips").performClick();
        // Waiting for the category title to disappear ensures that the item view, not the category
        // list, is what shows the notice.
        awaitMain(() -> !texts(list(info)).contains("Around the Harbour") && texts(list(info)).contains(waiting));

        info.onBackPressed();
        awaitMain(() -> texts(list(info)).contains("Around the Harbour"));
        rowWithText(list(info), "Maritime Museum").performClick();
        awaitMain(() -> !texts(list(info)).contains("Around the Harbour"));
        // The rating row of another item opens the ratings fragment, which must list an existing
        // rating's author and comment.
        info.findViewById(R.id.llRating).performClick();
        awaitMain(() -> shown(info) instanceof InformationRatingsFragment
                && texts(list(info)).containsAll(List.of("Sam", "Great afternoon out.")));
    }

    @Test
    public void theMapsMarkerOpensAPopupThatRoutesAndLetsATeamMemberDelete() throws Exception {
        GadgetActivity info = openItem("Maritime Museum");
        contact(info, info.getString(R.string.poi_open_on_map)).performClick();
        // The map activity is built by hand from the intent that the open-on-map contact started,
        // because Robolectric records started activities instead of launching them.
        InformationMapActivity host = Robolectric.buildActivity(InformationMapActivity.class, nextStarted()).setup().get();
        GoogleMap[] map = new GoogleMap[1];
        ((MapView) host.findViewById(R.id.mapView)).getMapAsync(ready -> map[0] = ready);
        // Once the map is ready it must have two markers, and the camera must target the item's
        // latitude to within 1e-9.
        awaitMain(() -> map[0] != null && map[0].getMarkers().size() == 2);
        assertEquals(50.3668, map[0].getLastCameraUpdate().getTarget().latitude, 1e-9);

        MapPopupFragment popup = openPopup(host, map[0], "Maritime Museum");
        assertEquals("Maritime Museum", ((TextView) popup.getView().findViewById(R.id.tvTitle)).getText().toString());
        // With no one signed in, the popup's delete button is gone.
        assertEquals(View.GONE, popup.getView().findViewById(R.id.btnDelete).getVisibility());
        Intent dial = handled(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+441752000300", null)));
        popup.getView().findViewById(R.id.btnPhone).performClick();
        assertEquals(dial.getData(), nextStarted().getData());
        // The details area of the popup reopens InformationMainFragment for item 1122, passed in
        // the args bundle as param_id.
        popup.getView().findViewById(R.id.rlDetailsContainer).performClick();
        Intent details = nextStarted();
        assertEquals(InformationMainFragment.class.getName(), details.getStringExtra("fragment"));
        assertEquals(1122L, details.getBundleExtra("args").getLong("param_id"));
        // The route button must open a directions URL whose destination is the item's coordinates.
        Intent route = handled(new Intent(Intent.ACTION_VIEW,
                Uri.parse("https://www.google.com/maps/dir/?api=1&destination=50.3668,-4.1402")));
        popup.getView().findViewById(R.id.btnRoute).performClick();
        assertEquals(route.getData(), nextStarted().getData());
        // After routing, the popup is no longer the fragment in the container.
        awaitMain(() -> !(host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapPopupFragment));

        // The user signs in while the map is already open, and the popup is opened again; it is
        // this reopened popup whose delete click is tested.
        signInTeamMember();
        popup = openPopup(host, map[0], "Maritime Museum");
        popup.getView().findViewById(R.id.btnDelete).performClick();
        // Deleting must drop the marker count to one and remove the item from the server's gadget
        // JSON, and the information list then loses it as well.
        awaitMain(() -> map[0].getMarkers().size() == 1 && !backend.gadget("information").toString().contains("Maritime Museum"));
        awaitMain(() -> !texts(list(info)).contains("Maritime Museum"));
    }

    @Test
    public void theTagFilterListsItemsWithAnyOrAllCheckedTags() throws Exception {
        GadgetActivity info = backend.openGadget("information");
        // The tag dialog is opened from the gadget's top level, without entering a category.
        awaitMain(() -> texts(list(info)).contains("Around the Harbour"));
        View dialog = tagsDialog(info);
        check(dialog, "museum");
        check(dialog, "outdoors");
        dialog.findViewById(R.id.btnShow).performClick();
        // Before AND is chosen, an item carrying either checked tag is listed; the exact list and
        // its order are compared.
        awaitMain(() -> texts(list(info)).equals(List.of("Maritime Museum", "Harbour Boat Trips")));

        // No tags are checked again here, so the result depends on the earlier checks being kept;
        // under AND no item has both, so the list is empty and the empty view is visible.
        dialog = tagsDialog(info);
        dialog.findViewById(R.id.rbAnd).performClick();
        dialog.findViewById(R.id.btnShow).performClick();
        awaitMain(() -> texts(list(info)).isEmpty() && info.findViewById(android.R.id.empty).getVisibility() == View.VISIBLE);
    }

    @Test
    public void aTeamMemberCreatesAnItemInACategoryAndEditsIt() throws Exception {
        signInTeamMember();
        GadgetActivity info = backend.openGadget("information");
        awaitMain(() -> texts(list(info)).contains("Around the Harbour"));
        rowWithText(list(info), "Around the Harbour").performClick();
        awaitMain(() -> texts(list(info)).contains("Harbour Boat Trips"));
        shadowOf(info).clickMenuItem(R.id.menu_item_add_item);
        awaitMain(() -> shown(info) instanceof CreateItemFragment && info.findViewById(R.id.tilTitle) != null);
        // A snapshot of the server's gadget JSON, used to show that the refused save sent nothing.
        String before = backend.gadget("information").toString();
        // Saving with an empty title must put the empty-field error on the title layout and leave
        // the server JSON unchanged.
        shadowOf(info).clickMenuItem(R.id.menu_item_save);
        assertEquals(info.getString(R.string.formvalidations_empty),
                String.valueOf(((android.support.design.widget.TextInputLayout) info.findViewById(R.id.tilTitle)).getError()));
        assertEquals(before, backend.gadget("information").toString());

        ((EditText) info.findViewById(R.id.etTitle)).setText("Tide Pools");
        // Adding a phone inserts a contact row as the first child of the contacts container, which
        // is then filled in.
        info.findViewById(R.id.tvAddPhone).performClick();
        View phone = ((ViewGroup) info.findViewById(R.id.llContactsContainer)).getChildAt(0);
        ((EditText) phone.findViewById(R.id.etTitle)).setText("Warden");
        ((EditText) phone.findViewById(R.id.etValue)).setText("+441752000400");
        // The location picker is answered by hand: the intent started for a result gets RESULT_OK
        // and a Place with name, address and coordinates.
        info.findViewById(R.id.tvCreateLocation).performClick();
        Intent place = new Intent().putExtra(Place.EXTRA_PLACE,
                new Place("Tide Pools", "Rocky Shore, Plymouth", null, new LatLng(50.36, -4.15)));
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK, place);
        addTags(info, "nature", "rocks");
        // A temp file with fixed bytes is returned as the picked picture, so the upload can be
        // compared byte for byte.
        File picture = File.createTempFile("picture", ".jpg");
        byte[] bytes = {(byte) 0xff, (byte) 0xd8, 0, (byte) 0x80, 13, 10, (byte) 0xff, (byte) 0xd9};
        Files.write(picture.toPath(), bytes);
        info.findViewById(R.id.ivPicture).performClick();
        shadowOf(info).receiveResult(shadowOf(info).getNextStartedActivityForResult().intent, Activity.RESULT_OK,
                new Intent().setData(Uri.fromFile(picture)));
        shadowOf(info).clickMenuItem(R.id.menu_item_save);
        awaitMain(() -> shown(info) instanceof InformationMainFragment && texts(list(info)).contains("Tide Pools"));
        // The created item is read back from the server and compared as JSON for ids, parent,
        // contact, location and tags; the photo URL is cut out because only its ending is fixed.
        JsonObject created = item("Tide Pools");
        assertEquals("{\"id\":11232,\"parent_id\":1121,\"is_category\":false,\"contacts\":[{\"id\":11233,\"item_type\":\"phone\","
                + "\"label\":\"Warden\",\"value\":\"+441752000400\"}],\"ratings\":[],\"title\":\"Tide Pools\",\"address\":\"Rocky Shore, Plymouth\","
                + "\"latitude\":50.36,\"longitude\":-4.15,\"tags\":[{\"value\":\"nature\"},{\"value\":\"rocks\"}]}",
                created.deepCopy().toString().replaceAll(",\"original_photo\":\"[^\"]*\"", ""));
        assertTrue(created.get("original_photo").getAsString().endsWith("/information/11232/picture.jpg"));
        // The server must hold exactly the bytes written to the temp file, under the new item's
        // id.
        assertArrayEquals(bytes, backend.server.information.pictures.get(11232L));

        rowWithText(list(info), "Tide Pools").performClick();
        awaitMain(() -> texts(list(info)).contains("Rocky Shore, Plymouth"));
        // Editing reopens the form prefilled; the title is changed, the only contact is removed
        // and a tag already on the item is added again.
        shadowOf(info).clickMenuItem(R.id.menu_item_edit_item);
        awaitMain(() -> shown(info) instanceof CreateItemFragment && info.findViewById(R.id.llContactsContainer) != null);
        assertEquals("Tide Pools", ((EditText) info.findViewById(R.id.etTitle)).getText().toString());
        ((EditText) info.findViewById(R.id.etTitle)).setText("Tide Pools Walk");
        ((ViewGroup) info.findViewById(R.id.llContactsContainer)).getChildAt(0).findViewById(R.id.ivRemove).performClick();
        addTags(info, "rocks");
        shadowOf(info).clickMenuItem(R.id.menu_item_save);
        awaitMain(() -> shown(info) instanceof InformationMainFragment && texts(list(info)).contains("Tide Pools Walk"));
        // The contact list is now empty, and the repeated rocks tag is not duplicated, so the tags
        // stay nature then rocks.
        assertEquals("[]", item("Tide Pools Walk").get("contacts").toString());
        assertEquals("[{\"value\":\"nature\"},{\"value\":\"rocks\"}]", item("Tide Pools Walk").get("tags").toString());
    }

    /** Adds the tags in the item form's tags dialog, then closes it. */
    private static void addTags(GadgetActivity info, String... added) throws InterruptedException {
        // The tags dialog is a fragment, so the helper waits for it in the fragment manager before
        // taking its view.
        info.findViewById(R.id.tvTags).performClick();
        awaitMain(() -> info.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InformationDialogAddTagsFragment));
        View tags = info.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InformationDialogAddTagsFragment).findFirst().get().getView();
        // Each tag is typed into the same field and added with its own click.
        for (String tag : added) {
            ((EditText) tags.findViewById(R.id.etTag)).setText(tag);
            tags.findViewById(R.id.btnAdd).performClick();
        }
        tags.findViewById(R.id.btnOk).performClick();
    }

    /**
     * Opens the gadget, enters "Around the Harbour" and then the item with this title; the last
     * wait also requires the category title to be gone, so the item screen is showing.
     */
    private GadgetActivity openItem(String title) throws InterruptedException {
        GadgetActivity info = backend.openGadget("information");
        awaitMain(() -> texts(list(info)).contains("Around the Harbour"));
        rowWithText(list(info), "Around the Harbour").performClick();
        awaitMain(() -> texts(list(info)).contains(title));
        rowWithText(list(info), title).performClick();
        awaitMain(() -> texts(list(info)).contains(title) && !texts(list(info)).contains("Around the Harbour"));
        return info;
    }

    /**
     * Looked up again on each call, because the shown fragment changes as the tests navigate.
     */
    private static RecyclerView list(GadgetActivity activity) {
        return shown(activity).getView().findViewById(R.id.recyclerView);
    }

    /** The header's contact (or map) button that shows this text. */
    private static View contact(GadgetActivity activity, String text) {
        // Scans the header's children and returns the first one whose texts include the given
        // text; if none match, the test fails.
        ViewGroup contacts = activity.findViewById(R.id.llInformationContacts);
        for (int i = 0; i < contacts.getChildCount(); i++) {
            if (StartApp.texts(contacts.getChildAt(i)).contains(text)) {
                return contacts.getChildAt(i);
            }
        }
        throw new AssertionError("no contact " + text);
    }

    /**
     * Clicks every marker with the given title, then waits until a MapPopupFragment fills the
     * container and returns it.
     */
    private static MapPopupFragment openPopup(InformationMapActivity host, GoogleMap map, String title) throws InterruptedException {
        for (Marker marker : map.getMarkers()) {
            if (marker.getTitle().equals(title)) {
                map.performMarkerClick(marker);
            }
        }
        awaitMain(() -> host.getSupportFragmentManager().findFragmentById(R.id.container) instanceof MapPopupFragment);
        return (MapPopupFragment) host.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    /**
     * Clicks the tags menu item and returns the filter dialog's view once its fragment exists.
     */
    private static View tagsDialog(GadgetActivity info) throws InterruptedException {
        shadowOf(info).clickMenuItem(R.id.menu_item_tags);
        awaitMain(() -> info.getSupportFragmentManager().getFragments().stream().anyMatch(f -> f instanceof InformationDialogTagsFragment));
        return info.getSupportFragmentManager().getFragments().stream()
                .filter(f -> f instanceof InformationDialogTagsFragment).findFirst().get().getView();
    }

    /**
     * Rows are built through the adapter's getView, and the checkbox of each row whose texts
     * contain the tag is clicked.
     */
    private static void check(View dialog, String tag) {
        ListView tags = dialog.findViewById(R.id.listView);
        for (int i = 0; i < tags.getAdapter().getCount(); i++) {
            View row = tags.getAdapter().getView(i, null, tags);
            if (StartApp.texts(row).contains(tag)) {
                row.findViewById(R.id.check_box).performClick();
            }
        }
    }

    /**
     * Searches the server's information_items array by exact title and returns the first match; if
     * no item matches, it throws an AssertionError.
     */
    private JsonObject item(String title) {
        for (JsonElement item : backend.gadget("information").getAsJsonArray("information_items")) {
            if (item.getAsJsonObject().get("title").getAsString().equals(title)) {
                return item.getAsJsonObject();
            }
        }
        throw new AssertionError("no item " + title);
    }

    /**
     * Adds a team-member user to the fake server, sets the static token to that user's token and
     * stores the user locally, so the server and the app agree on who is signed in.
     */
    private void signInTeamMember() {
        JsonObject user = new JsonObject();
        user.addProperty("token", "token-of-ada");
        user.addProperty("email", "ada@example.com");
        user.addProperty("first_name", "Ada");
        user.addProperty("is_team_member", true);
        backend.server.users.all.add(user);
        UserToken.setStaticToken("token-of-ada");
        RealmUser.updateUser(new Gson().fromJson(user, RealmUser.class));
    }
}
