/*
 * Shows one program step as a form and sends its answers. newInstance packs the step and the
 * participation into the arguments as JSON, and onCreate unpacks them. onCreateView makes one
 * FormItem per form element, with a row from FormGenerator, and keeps only elements whose type has
 * a row. Saving walks those items in order through formValue and stops at the first obligatory
 * field left empty. Otherwise it posts all answers in one request and leaves the screen on
 * success. Activity and permission results are passed on to the same FormGenerator.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v7.app.AlertDialog;
import android.text.TextUtils;
import android.util.Base64;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.google.gson.Gson;
import com.google.gson.JsonArray;
import com.google.gson.JsonObject;
import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.ErrorResponse;
import com.lannoren.appmakerstorenative.data.entity.program.FormElement;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.entity.program.Participation;
import com.lannoren.appmakerstorenative.data.entity.program.Step;
import com.lannoren.appmakerstorenative.data.entity.program.Value;
import com.lannoren.appmakerstorenative.data.network.ErrorRequestListener;
import com.lannoren.appmakerstorenative.data.network.request.ProgramSaveStepRequest;
import com.lannoren.appmakerstorenative.gadgets.BaseRealmGadgetFragment;
import com.lannoren.appmakerstorenative.utils.Toaster;

import java.io.ByteArrayOutputStream;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

/**
 * The form of one step of a program, built by {@link FormGenerator} and filled with the step's
 * saved answers; saving checks the obligatory fields first and sends nothing while one is empty.
 */
public class ProgramStepFragment extends BaseRealmGadgetFragment {

    /**
     * A single shared Gson instance turns the step and participation into argument strings and
     * back.
     */
    private static final Gson GSON = new Gson();

    private Step mStep;
    private Participation mParticipation;
    private FormGenerator mFormGenerator;
    /**
     * Filled in element order by onCreateView. save and formValue read each row's views through
     * these items.
     */
    private final List<FormItem> mFormItems = new ArrayList<>();

    /**
     * The gadget's arguments with the step and the participation (null when it could not be
     * loaded: the form is then shown without saving).
     */
    public static ProgramStepFragment newInstance(Bundle bundle, Step step, Participation participation) {
        // Copies the gadget's arguments so the caller's bundle is left unchanged. Gson writes a
        // null participation as a JSON null, which onCreate reads back as null.
        Bundle args = new Bundle(bundle);
        args.putString(ProgramMainFragment.PROGRAM_STEP_ARG, GSON.toJson(step));
        args.putString(ProgramMainFragment.PROGRAM_PARTICIPATION_ARG, GSON.toJson(participation));
        ProgramStepFragment fragment = new ProgramStepFragment();
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Both objects are rebuilt from their JSON each time the fragment is created, so the form
        // works on its own instances.
        mStep = GSON.fromJson(getArguments().getString(ProgramMainFragment.PROGRAM_STEP_ARG), Step.class);
        mParticipation = GSON.fromJson(getArguments().getString(ProgramMainFragment.PROGRAM_PARTICIPATION_ARG), Participation.class);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_gadget_program_step, container, false);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(mStep.title);
        mFormGenerator = new FormGenerator(this);
        // Set before any row is built. The value is null when the participation has no saved
        // result for this step.
        mFormGenerator.setFormValues(savedResult() == null ? null : savedResult().formValues);
        LinearLayout llForm = (LinearLayout) view.findViewById(R.id.llForm);
        // The view can be built again when the fragment returns from the back stack. Clearing here
        // keeps the old rows' items from being saved alongside the new ones.
        mFormItems.clear();
        if (mStep.formElements != null) {
            for (FormElement element : mStep.formElements) {
                FormItem item = new FormItem(element);
                item.setView(formRow(item));
                // An element whose type has no row is left out of both the layout and mFormItems,
                // so save neither checks it nor sends it.
                if (item.getView() != null) {
                    mFormItems.add(item);
                    llForm.addView(item.getView());
                }
            }
        }
        View btnSave = view.findViewById(R.id.btnSave);
        // Without a participation there is nothing to save against. The button is hidden, so save,
        // which reads mParticipation.id, cannot run.
        btnSave.setVisibility(mParticipation == null ? View.GONE : View.VISIBLE);
        btnSave.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                save();
            }
        });
        return view;
    }

    /**
     * Returns the first form result whose step id matches this step. Returns null when there is no
     * participation, no results or no match.
     */
    private FormResult savedResult() {
        if (mParticipation != null && mParticipation.formResults != null) {
            for (FormResult result : mParticipation.formResults) {
                if (result.stepId == mStep.id) {
                    return result;
                }
            }
        }
        return null;
    }

    /** The row of a field by its type; none for an unknown type. */
    private View formRow(final FormItem item) {
        FormElement element = item.getFormElement();
        // String.valueOf turns a null type into the text null, which falls to default instead of
        // throwing inside the switch.
        switch (String.valueOf(element.type)) {
            case "input":
                return mFormGenerator.getInput(element);
            case "dateselect":
                return mFormGenerator.getDateselect(element);
            case "select":
                return mFormGenerator.getSelect(element);
            case "multiselect":
                return mFormGenerator.getMultiselect(element);
            case "image":
                return mFormGenerator.getImage(item);
            case "alert":
                View row = mFormGenerator.getAlert(item, new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        confirmAlert(item);
                    }
                });
                // The alert's button is enabled only while the item holds no confirmation.
                // confirmAlert disables it once the user accepts.
                row.findViewById(R.id.button).setEnabled(item.getCalendarData() == null);
                return row;
            default:
                return null;
        }
    }

    /** An alert is confirmed once the user has read it and pressed OK. */
    private void confirmAlert(final FormItem item) {
        FormElement element = item.getFormElement();
        new AlertDialog.Builder(getActivity())
                .setTitle(element.title)
                .setMessage(element.titleHelp)
                .setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        // The confirmation is a Value carrying only the element's id. formValue
                        // sends that id as an object under value_object and counts the alert as
                        // answered.
                        Value confirmed = new Value();
                        confirmed.id = item.getFormElement().id;
                        item.setCalendarData(confirmed);
                        item.getView().findViewById(R.id.button).setEnabled(false);
                    }
                })
                .setNegativeButton(R.string.cancel, null)
                .show();
    }

    private void save() {
        JsonArray values = new JsonArray();
        // Items are checked in element order, so only the first empty obligatory field is
        // reported.
        for (FormItem item : mFormItems) {
            JsonObject value = formValue(item);
            if (value == null) {
                String message = getString(R.string.program_field_required, item.getFormElement().title);
                // Only rows that contain a text input get the inline error and focus. Other kinds
                // of field are reported by the toast alone.
                EditText input = (EditText) item.getView().findViewById(R.id.edit_text_input);
                if (input != null) {
                    input.setError(message);
                    input.requestFocus();
                }
                Toaster.showError(getActivity(), message);
                // Returning here sends nothing at all. The user fills in the field and presses
                // save again.
                return;
            }
            values.add(value);
        }
        JsonObject body = new JsonObject();
        // The body is an object whose form_values array holds one answer per kept item, in form
        // order.
        body.add("form_values", values);
        startProgress();
        // The request names the gadget, the participation and the step. Each listener callback
        // ends the progress started just above.
        getSpiceManager().execute(new ProgramSaveStepRequest(getGadgetId(), mParticipation.id, mStep.id, body),
                new ErrorRequestListener<FormResult>() {
                    @Override
                    public void onRequestSuccess(FormResult result) {
                        stopProgress(false);
                        Toaster.showShort(getActivity(), R.string.program_step_saved);
                        // The answer may arrive after the fragment has left its activity. In that
                        // case popping the back stack is skipped.
                        if (isAdded()) {
                            getFragmentManager().popBackStack();
                        }
                    }

                    @Override
                    public void onRequestFailure(int code, ErrorResponse response) {
                        stopProgress(false);
                        // The server's message is shown only when the error body contains one.
                        // Otherwise only the progress ends.
                        if (response != null && response.error != null) {
                            Toaster.showError(getActivity(), response.error.message);
                        }
                    }

                    @Override
                    public void onNoNetwork() {
                        stopProgress(false);
                    }
                });
    }

    /**
     * The field's answer as the save body carries it (an empty answer for an optional field), or
     * null when an obligatory field is left empty.
     */
    private JsonObject formValue(FormItem item) {
        FormElement element = item.getFormElement();
        View row = item.getView();
        JsonObject value = new JsonObject();
        // Every answer carries the element's id, whatever the field type.
        value.addProperty("id", element.id);
        boolean empty = false;
        switch (element.type) {
            case "input":
                String text = ((EditText) row.findViewById(R.id.edit_text_input)).getText().toString().trim();
                value.addProperty("value_string", text);
                // The text is trimmed first, so a field holding only spaces counts as empty.
                empty = text.isEmpty();
                break;
            case "dateselect":
                DatePicker date = (DatePicker) row.findViewById(R.id.date_picker);
                // DatePicker months count from 0, hence the +1. For example, day 7 of month index
                // 0 becomes 07.01. followed by the four-digit year. A date picker always holds a
                // date, so this field is never empty.
                value.addProperty("value_string", String.format(Locale.US, "%02d.%02d.%04d",
                        date.getDayOfMonth(), date.getMonth() + 1, date.getYear()));
                break;
            case "select":
                Spinner spinner = (Spinner) row.findViewById(R.id.spinner);
                // With nothing selected, as with an empty option list, the spinner reports
                // INVALID_ROW_ID. Otherwise the id is the option's id from ProgramSpinnerAdapter.
                empty = spinner.getSelectedItemId() == Spinner.INVALID_ROW_ID;
                value.add("value_object", id(spinner.getSelectedItemId()));
                break;
            case "multiselect":
                JsonArray checked = new JsonArray();
                LinearLayout boxes = (LinearLayout) row.findViewById(R.id.linear_layout_check_box);
                for (int i = 0; i < boxes.getChildCount(); i++) {
                    if (((CheckBox) boxes.getChildAt(i)).isChecked()) {
                        // Each checked box's view id is sent as the option id, so the boxes' view
                        // ids must be the option ids.
                        checked.add(id(boxes.getChildAt(i).getId()));
                    }
                }
                value.add("value_list", checked);
                empty = checked.size() == 0;
                break;
            case "image":
                String path = ((TextView) row.findViewById(R.id.text_view_path)).getText().toString();
                // A picked file, shown by its path, is sent as Base64 under image and counts as
                // answered. With no path, the link kept on the item is sent again, and only a
                // missing link makes the field empty.
                if (!path.isEmpty()) {
                    value.addProperty("image", encodedFile(path));
                } else {
                    value.addProperty("value_string", item.getImageLink());
                    empty = TextUtils.isEmpty(item.getImageLink());
                }
                break;
            case "alert":
                // An unconfirmed alert sends a JSON null here and counts as empty.
                value.add("value_object", item.getCalendarData() == null ? null : id(item.getCalendarData().id));
                empty = item.getCalendarData() == null;
                break;
        }
        // Empty optional fields still send their value. Only an empty obligatory field yields
        // null, which save turns into an error message.
        return empty && element.isObligatory ? null : value;
    }

    /**
     * Wraps an id in an object with a single id property, the shape used for selected options and
     * alert confirmations.
     */
    private static JsonObject id(long id) {
        JsonObject object = new JsonObject();
        object.addProperty("id", id);
        return object;
    }

    /**
     * Reads the whole file into memory and returns it as one Base64 line without line breaks. On a
     * read error the result is null.
     */
    private static String encodedFile(String path) {
        try (InputStream in = new FileInputStream(path)) {
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[8192];
            // read returns -1 at the end of the file, which ends the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            return Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
        } catch (IOException e) {
            return null;
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwarded with its request code to the generator that built the rows.
        mFormGenerator.processActivityResult(requestCode, data);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Forwarded with its request code to the generator that built the rows.
        mFormGenerator.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }
}
