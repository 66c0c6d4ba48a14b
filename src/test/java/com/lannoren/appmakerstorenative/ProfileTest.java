package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static com.lannoren.appmakerstorenative.BackendRule.texts;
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
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;

import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.fragments.MyDeliveryLocationsFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginPointsListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginProfileMenuFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowDialog;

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
        assertEquals(Arrays.asList("Edit profile", "My delivery addresses", "You have 0 delivery addresses",
                "My points (0)", "Privacy policy", "User agreement"), texts(menu(profile)));

        shadowOf(profile).clickMenuItem(R.id.menu_item_user_logout);
        assertEquals(11, shadowOf(profile).getResultCode());
        assertTrue(profile.isFinishing());
        assertFalse(UserToken.isAuthorized());
        assertNull(RealmUser.getUser());
    }

    @Test
    public void myPointsShowThePointsTheServerCountsPerShop() throws Exception {
        JsonObject points = new JsonObject();
        points.addProperty("gadget_id", 114);
        points.addProperty("total", 30);
        points.addProperty("spent", 12);
        points.addProperty("available", 18);
        JsonArray details = new JsonArray();
        details.add(points);
        backend.addUser("grace@example.com", "hopper1").add("point_details", details);
        ShowUserActivity profile = profileMenu();
        rowWithText(menu(profile), "My points (18)").performClick();

        awaitMain(() -> shown(profile) instanceof LoginPointsListFragment && profile.findViewById(R.id.rvPointDetails) != null);
        assertEquals(Arrays.asList("Order Online", "1 points for every 10€ spent\nEarned points: 30\nSpent points: 12\nAvailable points: 18"),
                texts(profile.findViewById(R.id.rvPointDetails)));
    }

    @Test
    @Config(shadows = Geocoding.class)
    public void myDeliveryAddressesAreAddedAtTheCurrentLocationEditedAndDeletedOnTheServer() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        ShowUserActivity profile = profileMenu();
        rowWithText(menu(profile), "My delivery addresses").performClick();
        awaitMain(() -> shown(profile) instanceof MyDeliveryLocationsFragment && user.has("locations"));
        profile.findViewById(R.id.btnCreateLocation).performClick();
        ThemedActivity form = addressForm(profile);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.ACCESS_FINE_LOCATION);
        LocationManager locationManager = (LocationManager) form.getSystemService(Context.LOCATION_SERVICE);
        shadowOf(locationManager).setProviderEnabled(LocationManager.NETWORK_PROVIDER, true);
        form.findViewById(R.id.btnNavigation).performClick();
        Location here = new Location(LocationManager.NETWORK_PROVIDER);
        here.setLatitude(50.37);
        here.setLongitude(-4.14);
        shadowOf(locationManager).simulateLocation(here);
        awaitMain(() -> "Plymouth".equals(LoginTest.text(form, R.id.etCity)));
        LoginTest.type(form, R.id.etCompanyNumber, "GB123");
        save(profile, form);
        RecyclerView list = profile.findViewById(R.id.rvDeliveryLocations);
        assertEquals(Arrays.asList("Quay Road, 1", "Quay Road, 1"), texts(list));
        JsonObject saved = user.getAsJsonArray("locations").get(0).getAsJsonObject();
        assertEquals(Arrays.asList("Plymouth", "PL1 2AB", "Devon", "GB123"), Arrays.asList(saved.get("city").getAsString(),
                saved.get("zipcode").getAsString(), saved.get("region").getAsString(), saved.get("company_number").getAsString()));

        rowWithText(list, "Quay Road, 1").performClick();
        ThemedActivity edit = addressForm(profile);
        LoginTest.type(edit, R.id.etTitle, "Home");
        save(profile, edit);
        assertEquals(Arrays.asList("Home", "Quay Road, 1"), texts(list));
        assertEquals("Home", user.getAsJsonArray("locations").get(0).getAsJsonObject().get("title").getAsString());

        rowWithText(list, "Home").performClick();
        ThemedActivity delete = addressForm(profile);
        delete.findViewById(R.id.btnDeleteAddress).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        handBack(profile, delete);
        assertEquals(0, list.getAdapter().getItemCount());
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
        Intent started = shadowOf(profile).peekNextStartedActivityForResult().intent;
        ThemedActivity form = Robolectric.buildActivity(ThemedActivity.class, started).setup().get();
        return form;
    }

    private static void save(ShowUserActivity profile, ThemedActivity form) throws InterruptedException {
        shadowOf(form).clickMenuItem(R.id.action_save);
        handBack(profile, form);
    }

    /** Hands the address screen's result, once it closes, to the profile. */
    private static void handBack(ShowUserActivity profile, ThemedActivity form) throws InterruptedException {
        awaitMain(form::isFinishing);
        shadowOf(profile).receiveResult(shadowOf(profile).getNextStartedActivityForResult().intent,
                shadowOf(form).getResultCode(), shadowOf(form).getResultIntent());
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Opens the profile from the main screen and signs in there. */
    private ShowUserActivity profileMenu() throws InterruptedException {
        shadowOf(BackendRule.launch()).clickMenuItem(R.id.menu_item_profile);
        ShowUserActivity profile = Robolectric.buildActivity(ShowUserActivity.class, nextStarted()).setup().get();
        awaitMain(() -> profile.findViewById(R.id.editTextLogin) != null);
        LoginTest.signIn(profile, "grace@example.com", "hopper1");
        awaitMain(() -> shown(profile) instanceof LoginProfileMenuFragment && menu(profile).getAdapter().getItemCount() > 4);
        return profile;
    }

    private static RecyclerView menu(ShowUserActivity profile) {
        return (RecyclerView) shown(profile).getView();
    }
}
