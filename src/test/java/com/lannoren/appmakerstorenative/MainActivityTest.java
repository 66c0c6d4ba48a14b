/*
 * Drives the launcher activity under Robolectric against the backend held by the BackendRule rule.
 * One test taps the gotoweb row, builds the started GadgetActivity from the captured intent and
 * follows a link out to a view intent. One test sets the backend's status to locked and waits for
 * the lock fragment, and one checks that the consent dialog stays up until its positive button is
 * pressed. Robolectric only records started activities, so each next screen is built by hand from
 * getNextStartedActivity.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.launch;
import static com.lannoren.appmakerstorenative.BackendRule.rowWithText;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.ResolveInfo;
import android.net.Uri;
import android.support.v7.app.AlertDialog;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.lannoren.appmakerstorenative.fragments.AppLockedFragment;
import com.lannoren.appmakerstorenative.gadgets.gotoweb.GotowebMainFragment;
import com.lannoren.appmakerstorenative.utils.PrivacyPolicyVerifier;

import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** The start: the launcher shows the app from the backend, and a tap opens a gadget. */
@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {

    /**
     * JUnit builds a fresh test instance for each test method, and with it a fresh rule, so
     * changes such as the locked flag are made per test.
     */
    @Rule
    public BackendRule backend = new BackendRule();

    @Test
    public void showsTheGadgetsAndATapOpensTheGotowebLinks() throws Exception {
        MainActivity main = launch();
        RecyclerView list = main.findViewById(R.id.recyclerView);
        // The row is found by the title the backend serves for the gotoweb gadget, so the test
        // follows the data rather than a fixed string.
        View gotoweb = rowWithText(list, backend.gadget("gotoweb").get("title").getAsString());

        gotoweb.performClick();
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(GadgetActivity.class.getName(), intent.getComponent().getClassName());
        // The captured intent is only recorded, not run. Building the activity from it with
        // setup() takes it through create, start and resume.
        GadgetActivity gadget = Robolectric.buildActivity(GadgetActivity.class, intent).setup().get();
        assertTrue(gadget.getSupportFragmentManager().findFragmentById(R.id.container) instanceof GotowebMainFragment);
        RecyclerView links = gadget.findViewById(R.id.recyclerView);
        // The links fill in after the screen is set up, so the expected count of three is waited
        // for rather than asserted at once.
        awaitMain(() -> links.getAdapter().getItemCount() == 3);

        // The device has a browser: a tap on a link opens it.
        String url = backend.gadget("gotoweb").getAsJsonArray("gotoweb_items").get(0).getAsJsonObject()
                .get("url").getAsString();
        // With no activity registered for the view intent, the package manager resolves nothing.
        // This ResolveInfo makes the link's URL resolvable, so the tap is expected to start it.
        ResolveInfo browser = new ResolveInfo();
        browser.activityInfo = new ActivityInfo();
        browser.activityInfo.packageName = "browser";
        browser.activityInfo.name = "Browser";
        shadowOf(RuntimeEnvironment.getApplication().getPackageManager())
                .addResolveInfoForIntent(new Intent(Intent.ACTION_VIEW, Uri.parse(url)), browser);
        rowWithText(links, backend.gadget("gotoweb").getAsJsonArray("gotoweb_items").get(0).getAsJsonObject()
                .get("title").getAsString()).performClick();
        Intent opened = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, opened.getAction());
        assertEquals(url, opened.getDataString());
    }

    @Test
    public void aLockedAppShowsTheLockScreen() throws Exception {
        // This is set before the activity is built, so the status the launcher reads already
        // carries the lock.
        backend.server.data().getAsJsonObject("status").addProperty("is_locked", true);
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        awaitMain(() -> controller.get().getSupportFragmentManager().findFragmentById(R.id.container)
                instanceof AppLockedFragment);
    }

    @Test
    public void theConsentDialogIsShownUntilAccepted() throws Exception {
        Application application = RuntimeEnvironment.getApplication();
        launch();
        // The dialog can appear after the launch returns, so it is waited for before being cast.
        awaitMain(() -> ShadowDialog.getLatestDialog() != null);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertFalse(PrivacyPolicyVerifier.INSTANCE.isAccepted(application));
        dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Acceptance is awaited rather than asserted, as it may be stored after the click returns.
        // The dialog must be gone once it is.
        awaitMain(() -> PrivacyPolicyVerifier.INSTANCE.isAccepted(application));
        assertFalse(dialog.isShowing());
    }
}
