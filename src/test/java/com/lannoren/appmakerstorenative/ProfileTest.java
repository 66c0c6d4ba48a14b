/*
 * Tests the profile screens reached from the main screen's profile item. These cover sign-in into
 * the profile menu and log out, points per shop, access requests with a captcha, password reset,
 * Facebook sign-in, sign-up and linking, event editing by a team member, and delivery addresses.
 * Users are added through BackendRule.addUser, which returns their JSON record. The tests change
 * those records to steer the server and read them afterwards to see what the app sent. loginScreen
 * opens ShowUserActivity from the main screen, and profileMenu then signs in through
 * LoginTest.signIn and waits for the menu. Address forms are started for a result, so addressForm
 * builds them from the pending request and handBack delivers their result to the profile by hand.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
import static com.lannoren.appmakerstorenative.LoginTest.text;
import static com.lannoren.appmakerstorenative.LoginTest.type;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.fragments.MyDeliveryLocationsFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginPointsListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginProfileMenuFragment;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;
import com.facebook.login.LoginManager;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.Locale;

/** The profile, opened from the main screen's action bar: its menu, points, addresses and log out. */
@RunWith(RobolectricTestRunner.class)
public class ProfileTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void theProfileItemSignsInToTheProfileMenuWhichLogsOut() throws Exception {
        backend.addUser("grace@example.com", "hopper1");
        ShowUserActivity profile = profileMenu();
        // A new user has no addresses and no points, and the list holds the menu's row texts in
        // order.
        assertEquals(Arrays.asList("Edit profile", "My delivery addresses", "You have 0 delivery addresses",
                "My points (0)", "Privacy policy", "User agreement"), texts(menu(profile)));

        shadowOf(profile).clickMenuItem(R.id.menu_item_user_logout);
        // Logging out ends the activity with result code 11 for its caller, and both the token and
        // the stored user are cleared.
        assertEquals(11, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        assertFalse(UserToken.isAuthorized());
        assertNull(RealmUser.getUser());
    }

    @Test
    public void myPointsShowThePointsTheServerCountsPerShopAndTheMenuRefreshesThem() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        // The server reports points per gadget: 30 earned less 12 spent leaves 18 available, the
        // number the menu row shows.
        user.add("point_details", JsonParser.parseString("[{gadget_id: 114, total: 30, spent: 12, available: 18}]"));
        // A second shop, stored without settings, earns no points.
        JsonObject popUp = backend.gadget("take_away").deepCopy();
        // The copy gets a new id and loses its settings and items. Only one points row appears, so
        // this shop is left out of the list.
        popUp.addProperty("id", 999);
        popUp.remove("settings");
        popUp.remove("take_away_items");
        backend.server.data().getAsJsonObject("app").getAsJsonArray("gadgets").add(popUp);
        ShowUserActivity profile = profileMenu();
        rowWithText(menu(profile), "My points (18)").performClick();
        awaitMain(() -> shown(profile) instanceof LoginPointsListFragment && profile.findViewById(R.id.rvPointDetails) != null);
        // The row text is the shop title, then the settings' earning rule, then earned, spent and
        // available taken from point_details.
        assertEquals(Arrays.asList("Order Online", "1 points for every 10€ spent\nEarned points: 30\nSpent points: 12\nAvailable points: 18"),
                texts(profile.findViewById(R.id.rvPointDetails)));

        // The server's figures change while the list is shown. Going back must fetch them again,
        // so the row reads 35 - 12 = 23.
        user.add("point_details", JsonParser.parseString("[{gadget_id: 114, total: 35, spent: 12, available: 23}]"));
        profile.onBackPressed();
        awaitMain(() -> shown(profile) instanceof LoginProfileMenuFragment && shown(profile).getView() != null
                && texts(menu(profile)).contains("My points (23)"));
    }

    @Test
    public void aProtectedAppsVisitorGetsAccessOnlyWithTheCaptchasAnswer() throws Exception {
        JsonObject status = backend.server.data().getAsJsonObject("status");
        // With protection on and registration off, the main screen opens on the login screen,
        // which is waited for through its request-registration button.
        status.addProperty("is_protection", true);
        status.addProperty("can_register", false);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMain(() -> controller.get().findViewById(R.id.btnRequestRegistration) != null);
        MainActivity main = controller.get();
        // The sign-in screen, a child of the login screen, shows the dialog.
        FragmentManager login = shown(main).getChildFragmentManager();
        // The flow runs twice. A wrong answer must be refused with no access request stored, and
        // then the right answer is given.
        for (String answer : Arrays.asList("wrong", "right")) {
            main.findViewById(R.id.btnRequestRegistration).performClick();
            awaitMain(() -> dialogView(login, "LoginRequestAccessFragment") != null
                    && dialogView(login, "LoginRequestAccessFragment").findViewById(R.id.ivCaptcha).getTag() != null);
            View dialog = dialogView(login, "LoginRequestAccessFragment");
            // The only captcha the server holds is the right answer, and appending "1" makes a
            // wrong one.
            String captcha = backend.server.users.captchas.values().iterator().next();
            ((EditText) dialog.findViewById(R.id.etEmail)).setText("ada@example.com");
            ((EditText) dialog.findViewById(R.id.edit_text_captcha)).setText(answer.equals("right") ? captcha : captcha + "1");
            dialog.findViewById(R.id.button_continue).performClick();
            if (answer.equals("wrong")) {
                awaitMain(() -> "The captcha answer is wrong".equals(ShadowToast.getTextOfLatestToast()));
                assertTrue(backend.server.users.accessRequests.isEmpty());
                dialog.findViewById(R.id.btnCancel).performClick();
                // Cancel closes the dialog, and idling lets the dismissal finish before the button
                // opens a new one.
                shadowOf(Looper.getMainLooper()).idle();
            }
        }
        awaitMain(() -> main.getString(R.string.permissions_request_success).equals(ShadowToast.getTextOfLatestToast()));
        // Exactly one request is stored, for the email sent with the right answer.
        assertEquals(Arrays.asList("ada@example.com"), backend.server.users.accessRequests);
    }

    @Test
    public void aForgottenPasswordIsResetByEmailOnlyForAKnownEmail() throws Exception {
        backend.addUser("grace@example.com", "hopper1");
        ShowUserActivity login = loginScreen();
        login.findViewById(R.id.btnForgotPassword).performClick();
        // The reset dialog is found in the activity's own fragment manager under the
        // LoginFragment.LOGIN tag.
        awaitMain(() -> dialogView(login.getSupportFragmentManager(), LoginFragment.LOGIN) != null);
        View dialog = dialogView(login.getSupportFragmentManager(), LoginFragment.LOGIN);
        ((EditText) dialog.findViewById(R.id.etEmail)).setText("ada@example.com");
        dialog.findViewById(R.id.button_continue).performClick();
        // An unknown email is refused with a toast that names it.
        awaitMain(() -> "No user with ada@example.com".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) dialog.findViewById(R.id.etEmail)).setText("grace@example.com");
        dialog.findViewById(R.id.button_continue).performClick();
        // The main screen's privacy dialog may come later: the success dialog is looked for among all shown.
        String emailed = login.getString(R.string.instructions_to_reset_your_password_have_been_emailed_to_you_please_check_your_email);
        // The match is on an AlertDialog whose message equals the emailed-instructions string.
        awaitMain(() -> ShadowDialog.getShownDialogs().stream().anyMatch(shown -> shown instanceof AlertDialog
                && emailed.equals(String.valueOf(((TextView) shown.findViewById(android.R.id.message)).getText()))));
        // The server stored a four-character reset code for the known email.
        assertEquals(4, backend.server.users.resetCodes.get("grace@example.com").length());
    }

    @Test
    public void facebookSignsInOnlyTheLinkedAccountItNames() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        // The user's record is linked to Facebook account fb-1 before sign-in.
        user.getAsJsonArray("social_models_list").add(JsonParser.parseString("{provider: facebook, uid: fb-1}"));
        ShowUserActivity login = loginScreen();
        awaitMain(() -> login.findViewById(R.id.facebook_button).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.facebook_button).performClick();
        // With no TEST_ACCOUNT set yet, the click must leave the login fragment shown and no token
        // saved.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(shown(login) instanceof LoginFragment);
        assertFalse(UserToken.isAuthorized());

        // Now the property names the linked account, so sign-in succeeds and the server's token
        // for that user is stored.
        System.setProperty(LoginManager.TEST_ACCOUNT, "fb-1");
        login.findViewById(R.id.facebook_button).performClick();
        awaitMain(() -> shown(login) instanceof LoginProfileMenuFragment);
        assertEquals("token-of-grace@example.com", UserToken.getToken());
    }

    @Test
    public void anUnknownFacebookAccountSignsUpWithTheAccountLinked() throws Exception {
        // fb-2 is linked to no user, so the click must lead to the sign-up form.
        System.setProperty(LoginManager.TEST_ACCOUNT, "fb-2");
        ShowUserActivity login = loginScreen();
        awaitMain(() -> login.findViewById(R.id.facebook_button).getVisibility() == View.VISIBLE);
        login.findViewById(R.id.facebook_button).performClick();
        awaitMain(() -> login.findViewById(R.id.etFirstName) != null);
        // The looper is idled once more so the form's setup finishes before typing.
        shadowOf(Looper.getMainLooper()).idle();
        type(login, R.id.etFirstName, "Ada");
        type(login, R.id.etLastName, "Byron");
        type(login, R.id.etEmail, "ada@example.com");
        type(login, R.id.etPassword, "secret1");
        ((CompoundButton) login.findViewById(R.id.switchPrivacyPolicy)).setChecked(true);
        login.findViewById(R.id.btnSubmit).performClick();
        awaitMain(() -> shown(login) instanceof LoginProfileMenuFragment);
        // The new user is the only one on the server, and its record carries the Facebook link.
        JsonObject link = backend.server.users.all.get(0).getAsJsonArray("social_models_list").get(0).getAsJsonObject();
        assertEquals("fb-2", link.get("uid").getAsString());
    }

    @Test
    public void theProfileLinksAndUnlinksFacebook() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        // fb-3 is the account linked from the edit-profile screen.
        System.setProperty(LoginManager.TEST_ACCOUNT, "fb-3");
        ShowUserActivity profile = profileMenu();
        rowWithText(menu(profile), "Edit profile").performClick();
        awaitMain(() -> profile.findViewById(R.id.btnEditProfile) != null);
        profile.findViewById(R.id.btnEditProfile).performClick();
        awaitMain(() -> profile.findViewById(R.id.btnFacebook) != null && profile.findViewById(R.id.btnFacebook).getVisibility() == View.VISIBLE);
        Button facebook = profile.findViewById(R.id.btnFacebook);
        facebook.performClick();
        // The button switches to disconnect once the link is stored. A second click removes the
        // link and the button goes back to connect.
        awaitMain(() -> facebook.getText().equals(profile.getString(R.string.facebook_disconnect_account)));
        assertEquals("fb-3", user.getAsJsonArray("social_models_list").get(0).getAsJsonObject().get("uid").getAsString());

        facebook.performClick();
        awaitMain(() -> facebook.getText().equals(profile.getString(R.string.facebook_connect_account)));
        assertEquals(0, user.getAsJsonArray("social_models_list").size());
    }

    @Test
    public void aTeamMemberCreatesAndEditsAnEventWhichAGuestCannot() throws Exception {
        GadgetActivity guest = backend.openGadget("events");
        awaitMain(() -> shadowOf(guest).getOptionsMenu() != null && shadowOf(guest).getOptionsMenu().findItem(R.id.menu_item_add_event) != null);
        // A guest's menu has the add-event item but hidden.
        assertFalse(shadowOf(guest).getOptionsMenu().findItem(R.id.menu_item_add_event).isVisible());

        // The server record is flagged as a team member. Signing in through profileMenu before
        // reopening events makes the add item visible.
        backend.addUser("grace@example.com", "hopper1").addProperty("is_team_member", true);
        profileMenu();
        GadgetActivity events = backend.openGadget("events");
        awaitMain(() -> shadowOf(events).getOptionsMenu() != null && shadowOf(events).getOptionsMenu().findItem(R.id.menu_item_add_event).isVisible());
        shadowOf(events).clickMenuItem(R.id.menu_item_add_event);
        awaitMain(() -> events.findViewById(R.id.etName) != null);
        type(events, R.id.etName, "Quiz Night");
        type(events, R.id.etAddress, "1 Quay Road");
        // The start field opens a date picker. Its confirmation, once the looper idles, opens a
        // time picker.
        events.findViewById(R.id.tvStartAt).performClick();
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).updateDate(2030, 0, 15);
        ((DatePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).updateTime(19, 30);
        ((TimePickerDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(events).clickMenuItem(R.id.menu_item_save);
        awaitMain(() -> events.findViewById(R.id.etName) == null && texts(events.findViewById(R.id.recyclerView)).contains("Quiz Night"));
        RecyclerView list = events.findViewById(R.id.recyclerView);
        // The created event is the third entry of events_items, after the two existing ones.
        JsonObject created = backend.gadget("events").getAsJsonArray("events_items").get(2).getAsJsonObject();
        assertEquals(1894735800L, created.get("start_at").getAsLong());

        rowWithText(list, "Quiz Night").performClick();
        awaitMain(() -> events.findViewById(R.id.list) != null);
        shadowOf(events).clickMenuItem(R.id.menu_item_edit_event);
        awaitMain(() -> events.findViewById(R.id.etName) != null && "Quiz Night".equals(text(events, R.id.etName)));
        type(events, R.id.etName, "Pub Quiz");
        shadowOf(events).clickMenuItem(R.id.menu_item_save);
        awaitMain(() -> events.findViewById(R.id.etName) == null);
        // The edit changes only the name, and the address typed on creation stays.
        assertEquals("Pub Quiz", created.get("name").getAsString());
        assertEquals("1 Quay Road", created.get("address").getAsString());
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void myDeliveryAddressesAreAddedAtTheCurrentLocationEditedAndDeletedOnTheServer() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        ShowUserActivity profile = profileMenu();
        rowWithText(menu(profile), "My delivery addresses").performClick();
        // The wait lasts until the user record has a locations array.
        awaitMain(() -> shown(profile) instanceof MyDeliveryLocationsFragment && user.has("locations"));
        profile.findViewById(R.id.btnCreateLocation).performClick();
        ThemedActivity form = addressForm(profile);
        // The permission and the network provider are set after the form opens but before the
        // navigation button asks for a location.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        form.findViewById(R.id.btnNavigation).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(50.37);
        here.setLongitude(-4.14);
        // simulateLocation delivers the position to registered listeners. The form then looks it
        // up through Geocoding and fills the city and other fields.
        shadowOf(locationManager).simulateLocation(here);
        awaitMain(() -> "Plymouth".equals(text(form, R.id.etCity)));
        type(form, R.id.etCompanyNumber, "GB123");
        save(profile, form);
        // With no title typed, both texts of the row read the street address. After the edit
        // below, the first text becomes the title.
        assertEquals(Arrays.asList("Quay Road, 1", "Quay Road, 1"), texts(profile.findViewById(R.id.rvDeliveryLocations)));
        JsonObject saved = user.getAsJsonArray("locations").get(0).getAsJsonObject();
        // The saved record carries city, zipcode and region from the geocoder and the company
        // number that was typed.
        assertEquals(Arrays.asList("Plymouth", "PL1 2AB", "Devon", "GB123"), Arrays.asList(saved.get("city").getAsString(),
                saved.get("zipcode").getAsString(), saved.get("region").getAsString(), saved.get("company_number").getAsString()));
        profile.onBackPressed();
        awaitMain(() -> shown(profile) instanceof LoginProfileMenuFragment && texts(menu(profile)).contains("You have 1 delivery addresses"));
        rowWithText(menu(profile), "My delivery addresses").performClick();
        awaitMain(() -> shown(profile) instanceof MyDeliveryLocationsFragment && profile.findViewById(R.id.rvDeliveryLocations) != null);
        RecyclerView list = profile.findViewById(R.id.rvDeliveryLocations);
        awaitMain(() -> texts(list).contains("Quay Road, 1"));

        rowWithText(list, "Quay Road, 1").performClick();
        ThemedActivity edit = addressForm(profile);
        type(edit, R.id.etTitle, "Home");
        // An address that the server no longer has is refused with its message, and the form stays.
        user.getAsJsonArray("locations").remove(0);
        shadowOf(edit).clickMenuItem(R.id.action_save);
        awaitMain(() -> ("No location " + saved.get("id")).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(edit.isFinishing());
        user.getAsJsonArray("locations").add(saved);
        save(profile, edit);
        assertEquals(Arrays.asList("Home", "Quay Road, 1"), texts(list));
        assertEquals("Home", user.getAsJsonArray("locations").get(0).getAsJsonObject().get("title").getAsString());

        // After a restart only the saved token is left, and the address is still deleted on the server.
        UserToken.saveUserToken(UserToken.getToken());
        BackendRule.clear(UserToken.class, "sStaticToken", null);
        UserToken.init(RuntimeEnvironment.getApplication());
        rowWithText(list, "Home").performClick();
        ThemedActivity delete = addressForm(profile);
        delete.findViewById(R.id.btnDeleteAddress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        handBack(profile, delete);
        assertEquals(0, list.getAdapter().getItemCount());
        // The list and the server's locations must both end empty.
        assertEquals(0, user.getAsJsonArray("locations").size());
    }

    /** The device's geocoder, knowing one address. */
    @Implements(Geocoder.class)
    public static class Geocoding {
        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            Address address = new Address(Locale.UK);
            address.setThoroughfare("Quay Road");
            address.setSubThoroughfare("1");
            address.setLocality("Plymouth");
            address.setPostalCode("PL1 2AB");
            address.setAdminArea("Devon");
            address.setCountryName("United Kingdom");
            address.setPhone("+44 1752 000000");
            return Collections.singletonList(address);
        }
    }

    /** The address screen that the profile started. */
    private static ThemedActivity addressForm(ShowUserActivity profile) {
        // peek leaves the request queued, so handBack can take it later with
        // getNextStartedActivityForResult.
        Intent started = shadowOf(profile).peekNextStartedActivityForResult().intent;
        return Robolectric.buildActivity(ThemedActivity.class, started).setup().get();
    }

    private static void save(ShowUserActivity profile, ThemedActivity form) throws InterruptedException {
        shadowOf(form).clickMenuItem(R.id.action_save);
        handBack(profile, form);
    }

    /** Hands the address screen's result, once it closes, to the profile. */
    private static void handBack(ShowUserActivity profile, ThemedActivity form) throws InterruptedException {
        // The form finishes only after its server call, so finishing is awaited before its result
        // is read.
        awaitMain(form::isFinishing);
        // Robolectric does not pass results between activities built separately. receiveResult
        // hands the form's code and data to the profile, and idling runs the work this posts.
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** The login screen that the main screen's profile item opens. */
    private static ShowUserActivity loginScreen() throws InterruptedException {
        shadowOf(BackendRule.launch()).clickMenuItem(R.id.menu_item_profile);
        ShowUserActivity profile = Robolectric.buildActivity(ShowUserActivity.class, nextStarted()).setup().get();
        // The login field appearing marks the screen as ready.
        awaitMain(() -> profile.findViewById(R.id.editTextLogin) != null);
        return profile;
    }

    private static View dialogView(FragmentManager fragments, String tag) {
        Fragment dialog = fragments.findFragmentByTag(tag);
        // This returns null while no fragment has the tag, or while that fragment has no view, so
        // waits can poll it.
        return dialog == null ? null : dialog.getView();
    }

    /** Opens the profile from the main screen and signs in there. */
    private static ShowUserActivity profileMenu() throws InterruptedException {
        ShowUserActivity profile = loginScreen();
        LoginTest.signIn(profile, "grace@example.com", "hopper1");
        // More than four rows means the menu has filled from the signed-in user.
        awaitMain(() -> shown(profile) instanceof LoginProfileMenuFragment && menu(profile).getAdapter().getItemCount() > 4);
        return profile;
    }

    private static RecyclerView menu(ShowUserActivity profile) {
        // The shown fragment's root view is the menu's RecyclerView itself.
        return (RecyclerView) shown(profile).getView();
    }
}
