/*
 * Tests the login screens end to end against the fake backend: sign-up, sign-in with a wrong and
 * then the right password, a protected app that opens on the login screen, password change and
 * profile edit. Most tests start from loginScreen, which first lets MainActivity load the app
 * status and then opens the login fragment in its own themed activity, with the profile as the
 * screen to show after login. Users are added to the server through the backend rule. The
 * assertions read both the screen and the server's user JSON, whose fields change when the app
 * saves.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.ProgressDialog;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.text.InputType;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.data.realm.RealmAppStatus;
import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.fragments.GadgetListFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginChangePassword;
import com.lannoren.appmakerstorenative.fragments.login.LoginEditProfile;
import com.lannoren.appmakerstorenative.fragments.login.LoginFragment;
import com.lannoren.appmakerstorenative.fragments.login.LoginShowProfile;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/** Sign-up, sign-in, the protected app's login, password change and profile edit, on the real screens. */
@RunWith(RobolectricTestRunner.class)
public class LoginTest {

    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void signingUpShowsTheNewUsersProfile() throws Exception {
        FragmentActivity activity = loginScreen();
        activity.findViewById(R.id.rbNewCustomer).performClick();
        // Choosing new customer brings up the sign-up form; the wait lasts until its first-name
        // field exists.
        awaitMain(() -> activity.findViewById(R.id.etFirstName) != null);
        type(activity, R.id.etFirstName, "Ada");
        type(activity, R.id.etLastName, "Byron");
        type(activity, R.id.etEmail, "ada@example.com");
        type(activity, R.id.etPassword, "secret1");
        ((CompoundButton) activity.findViewById(R.id.switchPrivacyPolicy)).setChecked(true);
        // The privacy switch is set before submitting, so the form is sent with it on.
        activity.findViewById(R.id.btnSubmit).performClick();

        awaitMain(() -> shown(activity) instanceof LoginShowProfile && activity.findViewById(R.id.tvFirstName) != null);
        assertEquals("Ada", text(activity, R.id.tvFirstName));
        assertEquals("Byron", text(activity, R.id.tvLastName));
        // The first user on the server is the one just created, and the token the app stores must
        // equal the token the server gave that user.
        JsonObject user = backend.server.users.all.get(0);
        assertEquals("ada@example.com", user.get("email").getAsString());
        assertEquals(user.get("token").getAsString(), UserToken.getToken());
    }

    @Test
    public void aWrongPasswordIsRefusedAndTheRightOneSignsIn() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        FragmentActivity activity = loginScreen();
        signIn(activity, "grace@example.com", "wrong-password");
        // After signIn switches the login type, the login field takes email input rather than
        // phone input.
        assertEquals(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_EMAIL_ADDRESS,
                ((EditText) activity.findViewById(R.id.editTextLogin)).getInputType());
        // The refusal shows as a toast, and no token is stored.
        awaitMain(() -> activity.getString(R.string.login_password_is_incorrect).equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(UserToken.isAuthorized());

        ((CompoundButton) activity.findViewById(R.id.checkBox)).setChecked(true);
        // The email typed on the first attempt is still in the field, so only the password is
        // entered, after the remember box is checked.
        signIn(activity, null, "hopper1");
        awaitMain(() -> shown(activity) instanceof LoginShowProfile && activity.findViewById(R.id.tvFirstName) != null);
        assertEquals("Grace", text(activity, R.id.tvFirstName));
        // Remembered: the token outlives this run.
        BackendRule.clear(UserToken.class, "sStaticToken", null);
        // With sStaticToken set to null, the token that getToken still returns cannot come from
        // that field.
        assertEquals(user.get("token").getAsString(), UserToken.getToken());
    }

    @Test
    public void aProtectedAppShowsTheLoginScreenFirstAndTheGadgetsAfterSigningIn() throws Exception {
        backend.addUser("grace@example.com", "hopper1");
        // Setting is_protection in the server's status before MainActivity starts is what makes
        // the app open on the login fragment.
        backend.server.data().getAsJsonObject("status").addProperty("is_protection", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMain(() -> shown(controller.get()) instanceof LoginFragment && controller.get().findViewById(R.id.editTextLogin) != null);

        signIn(controller.get(), "grace@example.com", "hopper1");
        // The wait needs the gadget list with more than one row, so signing in must lead on to the
        // loaded gadgets.
        awaitMain(() -> shown(controller.get()) instanceof GadgetListFragment && gadgetRows(controller.get()) > 1);
        assertTrue(UserToken.isAuthorized());
    }

    @Test
    public void thePasswordChangesOnlyWithTheRightCurrentPassword() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        FragmentActivity activity = signedInProfile();
        activity.findViewById(R.id.btnChangePassword).performClick();
        // The change-password screen is found by the LOGIN tag rather than in the container, and
        // its view is awaited before the fields are filled.
        awaitMain(() -> activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.LOGIN) instanceof LoginChangePassword);
        LoginChangePassword dialog = (LoginChangePassword) activity.getSupportFragmentManager().findFragmentByTag(LoginFragment.LOGIN);
        awaitMain(() -> dialog.getView() != null);

        changePassword(dialog, "not-my-password", "newpass1");
        // The error is looked for in the dialog window's views, and the server must still hold the
        // old password.
        awaitMain(() -> StartApp.texts(dialog.getDialog().getWindow().getDecorView())
                .contains(activity.getString(R.string.authentication_password_invalid)));
        assertEquals("hopper1", user.get("password").getAsString());

        // With the right current password, the server's stored password is replaced.
        changePassword(dialog, "hopper1", "newpass1");
        awaitMain(() -> activity.getString(R.string.the_password_is_changed).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals("newpass1", user.get("password").getAsString());
    }

    @Test
    public void anEditedProfileIsSavedOnTheServer() throws Exception {
        JsonObject user = backend.addUser("grace@example.com", "hopper1");
        // A country field, with no countries to choose from
        backend.server.data().getAsJsonObject("status").getAsJsonArray("end_user_fields")
                .add(JsonParser.parseString("{key: country_id, is_obligatory: false}"));
        // The server's countries list is set to empty, matching the country field just added.
        backend.server.data().getAsJsonObject("countries").add("countries", new JsonArray());
        FragmentActivity activity = signedInProfile();
        activity.findViewById(R.id.btnEditProfile).performClick();
        awaitMain(() -> shown(activity) instanceof LoginEditProfile && activity.findViewById(R.id.etFirstName) != null);
        assertEquals("Grace", ((EditText) activity.findViewById(R.id.etFirstName)).getText().toString());

        // The new name is typed once and is used by both submits.
        type(activity, R.id.etFirstName, "Admiral");
        // Offline nothing is sent, and no progress is left blocking the screen.
        ConnectivityManager network = (ConnectivityManager) activity.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo connected = network.getActiveNetworkInfo();
        // With no active network, the first submit must leave no visible ProgressDialog; the saved
        // connection is then restored for the second submit.
        shadowOf(network).setActiveNetworkInfo(null);
        activity.findViewById(R.id.btnSubmit).performClick();
        assertTrue(ShadowDialog.getShownDialogs().stream().noneMatch(dialog -> dialog instanceof ProgressDialog && dialog.isShowing()));
        shadowOf(network).setActiveNetworkInfo(connected);
        activity.findViewById(R.id.btnSubmit).performClick();
        awaitMain(() -> activity.getString(R.string.profile_updated).equals(ShadowToast.getTextOfLatestToast()));
        // The name must change both on the server and in the locally stored user.
        assertEquals("Admiral", user.get("first_name").getAsString());
        assertEquals("Admiral", RealmUser.getUser().getFirstName());
    }

    /** The login screen, opening the profile after login, once the app is loaded. */
    private FragmentActivity loginScreen() throws InterruptedException {
        // MainActivity is set up first and awaited until the gadget list and the app status exist,
        // so the login screen starts with the status loaded.
        ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMain(() -> shown(main.get()) instanceof GadgetListFragment && RealmAppStatus.getInstance() != null);
        // Only the arguments of a new LoginFragment are kept; they name LoginShowProfile as the
        // screen to open after login, and ThemedActivity hosts LoginFragment by class name.
        Bundle args = LoginFragment.newInstance(LoginShowProfile.class.getName(), new Bundle()).getArguments();
        FragmentActivity activity = Robolectric.buildActivity(ThemedActivity.class,
                ThemedActivity.Companion.getStartIntent(RuntimeEnvironment.getApplication(), LoginFragment.class.getName(), args))
                .setup().get();
        awaitMain(() -> activity.findViewById(R.id.editTextLogin) != null);
        return activity;
    }

    private FragmentActivity signedInProfile() throws InterruptedException {
        FragmentActivity activity = loginScreen();
        signIn(activity, "grace@example.com", "hopper1");
        awaitMain(() -> shown(activity) instanceof LoginShowProfile && activity.findViewById(R.id.btnEditProfile) != null);
        return activity;
    }

    /** Signs in by email (the screen starts in phone mode, as the app has a phone field). */
    static void signIn(FragmentActivity activity, String email, String password) {
        // A null email skips switching the login type and typing the login, so whatever the login
        // field already holds is used.
        if (email != null) {
            activity.findViewById(R.id.btnLoginType).performClick();
            type(activity, R.id.editTextLogin, email);
        }
        type(activity, R.id.editTextPassword, password);
        activity.findViewById(R.id.buttonLogin).performClick();
    }

    /**
     * Fills in the current password, then the new one twice so the confirmation matches, and
     * submits.
     */
    private static void changePassword(LoginChangePassword dialog, String current, String newPassword) {
        ((EditText) dialog.getView().findViewById(R.id.edit_text_current_password)).setText(current);
        ((EditText) dialog.getView().findViewById(R.id.edit_text_new_password)).setText(newPassword);
        ((EditText) dialog.getView().findViewById(R.id.edit_text_confirm_new_password)).setText(newPassword);
        dialog.getView().findViewById(R.id.btnChangePassword).performClick();
    }

    private static int gadgetRows(FragmentActivity activity) {
        android.support.v7.widget.RecyclerView list = activity.findViewById(R.id.recyclerView);
        // Returns zero while the list or its adapter is missing, so a wait on the row count can
        // poll before the gadget list is built.
        return list == null || list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
    }

    private static Fragment shown(FragmentActivity activity) {
        // The fragment in the container, which the waits compare with the expected screen classes.
        return activity.getSupportFragmentManager().findFragmentById(R.id.container);
    }

    static void type(FragmentActivity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /**
     * The view with this id must exist and be a TextView; its current text is returned as a
     * String.
     */
    static String text(FragmentActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }
}
