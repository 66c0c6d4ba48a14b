/*
 * Robolectric tests that drive the program gadget end to end against the fake backend that
 * BackendRule provides, then assert on both the screens and the server's recorded state. Before
 * each test, signIn adds a user with TOKEN to the server and makes it the app's static token, so
 * the app's requests and the test's own call requests act as the same user. Some tests first move
 * a participation forward through call, so the gadget opens part of the way into a program. Each
 * step then waits on the main looper until a fragment, button label or toast shows up, using text
 * and button to read views.
 */
package com.lannoren.appmakerstorenative;

import static com.lannoren.appmakerstorenative.BackendRule.awaitMain;
import static com.lannoren.appmakerstorenative.BackendRule.handled;
import static com.lannoren.appmakerstorenative.BackendRule.nextStarted;
import static com.lannoren.appmakerstorenative.BackendRule.shown;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.support.v7.widget.RecyclerView;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.data.user_realm.UserToken;
import com.lannoren.appmakerstorenative.gadgets.program.ProgramAllStepsFragment;
import com.lannoren.appmakerstorenative.gadgets.program.ProgramDetailsFragment;
import com.lannoren.appmakerstorenative.gadgets.program.ProgramStepFragment;

import org.junit.Before;
import org.junit.Rule;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

import backend.Programs;

/** The program gadget: its list, access codes, a program's details, steps and their forms. */
@RunWith(RobolectricTestRunner.class)
public class ProgramGadgetTest {

    /**
     * The signed-in user's token: signIn registers it, call sends it as X-User-Token, and the
     * email test swaps it out briefly and then restores it.
     */
    private static final String TOKEN = "token-of-ada";

    @Rule
    public BackendRule backend = new BackendRule();

    /**
     * The user must be on the server and the static token set before the gadget sends any request,
     * because the gadget is only opened later inside each test.
     */
    @Before
    public void signIn() {
        JsonObject user = new JsonObject();
        user.addProperty("token", TOKEN);
        user.addProperty("email", "ada@example.com");
        backend.server.users.all.add(user);
        UserToken.setStaticToken(TOKEN);
    }

    @Test
    public void theProgramsAreListedAndASingleProgramOpensAtOnce() throws Exception {
        GadgetActivity activity = backend.openGadget("program");
        ListView list = activity.findViewById(R.id.lvPrograms);
        // The fixture holds two programs, so a count of 2 means the list response has been
        // applied.
        awaitMain(() -> list.getCount() == 2);
        assertTrue(StartApp.texts(list.getAdapter().getView(1, null, list)).contains("Latte Art"));
        // Its details are no longer on the server: the error shows and no spinner is left.
        backend.gadget("program").getAsJsonArray("programs").remove(1);
        // Position 1 is the program whose details were just removed, so the title expected
        // afterwards can only come from the list row.
        list.performItemClick(null, 1, 1162);
        awaitMain(() -> shown(activity) instanceof ProgramDetailsFragment && text(activity, R.id.tvTitle).equals("Latte Art")
                && "Program not found".equals(ShadowToast.getTextOfLatestToast()) && !activity.findViewById(R.id.pbBottom).isShown());

        // With one program left on the server, the list is skipped and the details open directly.
        GadgetActivity single = backend.openGadget("program");
        awaitMain(() -> shown(single) instanceof ProgramDetailsFragment && text(single, R.id.tvTitle).equals("Barista Basics"));
    }

    @Test
    public void aProtectedGadgetOpensTheProgramItsCodeUnlocksWithTheCodesContacts() throws Exception {
        // With this setting on, the gadget shows the code form instead of the program list.
        backend.gadget("program").getAsJsonObject("settings").addProperty("is_protected_with_code", true);
        GadgetActivity activity = backend.openGadget("program");
        awaitMain(() -> activity.findViewById(R.id.tvAddCodeMessage).isShown());
        ((EditText) activity.findViewById(R.id.etCode)).setText("ESPRESSO");
        // The server rejects this code, so a toast appears and the code form stays open for a
        // second try.
        activity.findViewById(R.id.btnSendCode).performClick();
        awaitMain(() -> "The access code is not valid".equals(ShadowToast.getTextOfLatestToast()));

        ((EditText) activity.findViewById(R.id.etCode)).setText("latte-24");
        // This code unlocks Latte Art, which then opens at its details with its contacts and a
        // "Start" button.
        activity.findViewById(R.id.btnSendCode).performClick();
        awaitMain(() -> shown(activity) instanceof ProgramDetailsFragment
                && text(activity, R.id.tvSubtitle).equals("Latte Art workshop") && button(activity).equals("Start"));
        assertEquals("Latte Art", text(activity, R.id.tvTitle));
        assertTrue(text(activity, R.id.tvClock).length() > 0);
        RecyclerView contacts = activity.findViewById(R.id.rvContacts);
        // The dial intent is registered before the click, so the intent the contact row starts can
        // be compared by its tel data.
        Intent call = handled(new Intent(Intent.ACTION_DIAL, Uri.fromParts("tel", "+44 1752 000111", null)));
        BackendRule.rowWithText(contacts, "Call the trainer").performClick();
        assertEquals(call.getData(), nextStarted().getData());
    }

    @Test
    public void aStartedProgramsStepFormIsSavedAndTheNextStepOpensWhenTheServerAllows() throws Exception {
        GadgetActivity activity = backend.openGadget("program");
        ListView list = activity.findViewById(R.id.lvPrograms);
        awaitMain(() -> list.getCount() == 2);
        // Position 0, id 1161, is the program whose steps carry forms.
        list.performItemClick(null, 0, 1161);
        awaitMain(() -> shown(activity) instanceof ProgramDetailsFragment && button(activity).equals("Start"));
        // While the button reads "Start", pressing it begins a participation and opens the first
        // step.
        activity.findViewById(R.id.btnNextStep).performClick();
        awaitMain(() -> shown(activity) instanceof ProgramStepFragment && activity.findViewById(R.id.btnSave) != null);

        // The required text field is still empty, so the toast names it.
        activity.findViewById(R.id.btnSave).performClick();
        assertEquals("Please fill in: Name for your cup", ShadowToast.getTextOfLatestToast());
        // This is the participation that pressing Start created; it must still have no results,
        // which shows the empty form was never sent.
        Programs.Participation participation = backend.server.programs.participations.get(0);
        assertEquals(0, participation.formResults.size());

        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("Ada");
        ((CheckBox) activity.findViewById(42)).setChecked(true);
        // 42 is the checkbox's view id, and it is also the option id expected in the saved list
        // value below.
        activity.findViewById(R.id.btnSave).performClick();
        // Back on the details, the button waits for the new participation: the saved step is never offered.
        long end = System.currentTimeMillis() + 20000;
        // The loop runs the main looper one task at a time instead of using awaitMain, so it can
        // check every intermediate state. It fails after 20 seconds, or as soon as the button
        // offers "Your taste", the step that was just saved. It sleeps while the looper is idle so
        // that background responses can arrive.
        while (!(shown(activity) instanceof ProgramDetailsFragment && button(activity).equals("Go to next step"))) {
            assertTrue(System.currentTimeMillis() < end && !button(activity).equals("Your taste"));
            if (shadowOf(Looper.getMainLooper()).isIdle()) {
                Thread.sleep(10);
            } else {
                shadowOf(Looper.getMainLooper()).runOneTask();
            }
        }
        // The results' JSON text shows the text answer as value_string and the ticked checkbox as
        // a list of option ids.
        String answers = participation.formResults.toString();
        assertTrue(answers, answers.contains("\"value_string\":\"Ada\"") && answers.contains("\"value_list\":[{\"id\":42}]"));

        // The next step is "Grind and dose", whose form has a text input.
        activity.findViewById(R.id.btnNextStep).performClick();
        awaitMain(() -> shown(activity) instanceof ProgramStepFragment && text(activity, R.id.tvTitle).equals("Grind and dose"));
        ((EditText) activity.findViewById(R.id.edit_text_input)).setText("18");
        activity.findViewById(R.id.btnSave).performClick();
        // The step waits a day after its form is saved: its form stays open and the time is shown.
        awaitMain(() -> shown(activity) instanceof ProgramDetailsFragment && button(activity).equals("Grind and dose")
                && activity.findViewById(R.id.tvNextStepAvailableTime).isShown());
        // Only the prefix is checked, because the date after it is computed from when the form was
        // saved.
        assertTrue(text(activity, R.id.tvNextStepAvailableTime).startsWith("Next step available on "));
    }

    @Test
    public void theChosenStepsResultsAreEmailedToTheUserAndToAnAddress() throws Exception {
        // These calls start program 1161 and save the first step's form as participation 1, step
        // 11611, so the details open at "Go to next step".
        call("PUT", "datas/1161/next_step.json", "{}");
        call("PUT", "participations/1/steps/11611/save_form.json",
                "{\"form_values\":[{\"id\":1,\"value_string\":\"Ada\"},{\"id\":4,\"value_list\":[{\"id\":41}]}]}");
        GadgetActivity activity = backend.openGadget("program");
        ListView list = activity.findViewById(R.id.lvPrograms);
        awaitMain(() -> list.getCount() == 2);
        list.performItemClick(null, 0, 1161);
        awaitMain(() -> shown(activity) instanceof ProgramDetailsFragment && button(activity).equals("Go to next step"));
        // The steps menu opens the list of all three steps.
        shadowOf(activity).clickMenuItem(R.id.show_steps);
        awaitMain(() -> shown(activity) instanceof ProgramAllStepsFragment && ((ListView) activity.findViewById(R.id.lvSteps)).getCount() == 3);

        // The share item brings up the per-step checkboxes and the email form used below.
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        ListView steps = activity.findViewById(R.id.lvSteps);
        View first = steps.getAdapter().getView(0, null, steps);
        // The first row is marked as saved because of the form saved through call.
        assertEquals(View.VISIBLE, first.findViewById(R.id.tvSaved).getVisibility());
        ((CheckBox) first.findViewById(R.id.chbStep)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chbSendResults)).setChecked(true);
        ((EditText) activity.findViewById(R.id.etSendEmail)).setText("friend@example.com");
        activity.findViewById(R.id.btnSendOnEmail).performClick();
        // Two emails go out: the first to the user's own address from signIn, the second to the
        // typed address, and the order is asserted.
        awaitMain(() -> backend.server.programs.sent.size() == 2);
        assertEquals("ada@example.com", backend.server.programs.sent.get(0).get("to").getAsString());
        assertEquals("friend@example.com", backend.server.programs.sent.get(1).get("to").getAsString());
        // The second email's text includes the list answer saved through call.
        assertTrue(backend.server.programs.sent.get(1).get("text").getAsString().contains("Milk you drink: Whole"));

        // When the participation could not be fetched, the checked step's results are still sent.
        activity.onBackPressed();
        awaitMain(() -> shown(activity) instanceof ProgramDetailsFragment && button(activity).equals("Go to next step"));
        // With an unknown token, fetching the participation fails while the steps list loads. The
        // real token is restored before sending so that the email request goes through, and the
        // third email shows the checked step is still sent.
        UserToken.setStaticToken("token-of-nobody");
        shadowOf(activity).clickMenuItem(R.id.show_steps);
        awaitMain(() -> shown(activity) instanceof ProgramAllStepsFragment && ((ListView) activity.findViewById(R.id.lvSteps)).getCount() == 3);
        UserToken.setStaticToken(TOKEN);
        shadowOf(activity).clickMenuItem(R.id.menu_item_share);
        ListView again = activity.findViewById(R.id.lvSteps);
        ((CheckBox) again.getAdapter().getView(0, null, again).findViewById(R.id.chbStep)).setChecked(true);
        ((CheckBox) activity.findViewById(R.id.chbSendResults)).setChecked(true);
        activity.findViewById(R.id.btnSendOnEmail).performClick();
        awaitMain(() -> backend.server.programs.sent.size() == 3);
    }

    @Test
    public void aFinishedProgramOffersToOpenItsAttachedGadget() throws Exception {
        // Starting program 1162, saving an empty form for its step and moving on again leaves the
        // participation finished before the gadget opens.
        call("PUT", "datas/1162/next_step.json", "{}");
        call("PUT", "participations/1/steps/11621/save_form.json", "{\"form_values\":[]}");
        call("PUT", "datas/1162/next_step.json", "{}");
        GadgetActivity activity = backend.openGadget("program");
        ListView list = activity.findViewById(R.id.lvPrograms);
        awaitMain(() -> list.getCount() == 2);
        list.performItemClick(null, 1, 1162);
        // On a finished program, a dialog appears that offers the attached gadget.
        awaitMain(() -> button(activity).equals("The program is finished") && ShadowDialog.getLatestDialog() != null);

        ((android.support.v7.app.AlertDialog) ShadowDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Idling runs the work queued by the dialog's positive click, so the started intent is
        // recorded before nextStarted reads it.
        shadowOf(Looper.getMainLooper()).idle();
        // The started screen receives the attached gadget's id, 105, in its "args" bundle.
        assertEquals(105L, nextStarted().getBundleExtra("args").getLong("gadget_id"));
    }

    /** Calls the program API as the signed-in user. */
    private void call(String method, String path, String body) throws Exception {
        // Paths are relative to gadget 116's program API under the fixed app uid used by the fake
        // server.
        HttpURLConnection connection = (HttpURLConnection) new URL(backend.server.url()
                + "/native/api/v17/apps/YOUR_APP_UID/gadgets/116/program/" + path).openConnection();
        connection.setRequestMethod(method);
        connection.setRequestProperty("X-User-Token", TOKEN);
        // Output is enabled because every call writes a body, even an empty "{}".
        connection.setDoOutput(true);
        try (OutputStream out = connection.getOutputStream()) {
            out.write(body.getBytes(StandardCharsets.UTF_8));
        }
        // Reading the response code sends the request; any status other than 200 fails the test at
        // this point.
        assertEquals(200, connection.getResponseCode());
    }

    private static String text(GadgetActivity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static String button(GadgetActivity activity) {
        Button button = activity.findViewById(R.id.btnNextStep);
        // A missing or hidden button reads as an empty string, so wait conditions never need a
        // null check and never match a hidden label.
        return button == null || !button.isShown() ? "" : button.getText().toString();
    }
}
