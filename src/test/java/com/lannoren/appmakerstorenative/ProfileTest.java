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

import android.support.v7.widget.RecyclerView;

import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.fragments.login.LoginPointsListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginProfileMenuFragment;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

import java.util.Arrays;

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
