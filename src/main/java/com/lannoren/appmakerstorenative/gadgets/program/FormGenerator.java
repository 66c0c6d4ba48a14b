/*
 * Builds the input views of a dynamic form, one LinearLayout per FormElement, and prefills each
 * one from previously saved answers. setFormValues supplies those answers, and every builder looks
 * up its element's answer by id through getFormValue before writing it into the inflated widgets.
 * Text, date, single-choice and multiple-choice inputs are filled directly, while image and alert
 * inputs also pass the saved value to their FormItem. Image picking goes through
 * ChooseImageHelper: the owning fragment must forward its activity results and permission results
 * here, and currentImageLayout remembers which image input started the pick so the result lands in
 * it.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.FormElement;
import com.lannoren.appmakerstorenative.data.entity.program.FormValue;
import com.lannoren.appmakerstorenative.data.entity.program.SelectOption;
import com.lannoren.appmakerstorenative.data.entity.program.Value;
import com.lannoren.appmakerstorenative.utils.ChooseImageHelper;
import com.lannoren.appmakerstorenative.utils.Glider;
import com.lannoren.appmakerstorenative.utils.IntentUtils;
import com.lannoren.appmakerstorenative.view.CustomDatePicker;
import com.bumptech.glide.Glide;
import com.rengwuxian.materialedittext.MaterialEditText;

import java.io.File;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.List;
import java.util.Locale;

public class FormGenerator {

    /**
     * Saved answers matched by FormValue.id. When this is null, every input starts empty.
     */
    private List<FormValue> formValues;
    private Context mContext;
    private ChooseImageHelper mChooseImageHelper;
    /**
     * The image input whose button was pressed last. Only one pick is tracked, so a second press
     * before the result arrives sends the result to the newer layout.
     */
    private LinearLayout currentImageLayout;

    public FormGenerator(Fragment fragment) {
        // The fragment's activity serves as context and is later cast to Activity to open links,
        // so the fragment must be attached when this is built.
        mContext = fragment.getActivity();
        mChooseImageHelper = new ChooseImageHelper(fragment);
    }

    public void setFormValues(List<FormValue> values) {
        formValues = values;
    }

    public List<FormValue> getFormValues() {
        return formValues;
    }

    public LinearLayout getInput(FormElement element) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_formeditor_input, null);
        setTitle(linearLayout, element);
        MaterialEditText editText = (MaterialEditText) linearLayout.findViewById(R.id.edit_text_input);

        FormValue formValue = getFormValue(element.id);

        if (formValue != null) {
            // With no saved answer, the field keeps the layout's default text.
            editText.setText(formValue.valueString);
        }
        return linearLayout;
    }

    public LinearLayout getDateselect(FormElement element) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_formeditor_dateselect, null);
        setTitle(linearLayout, element);

        FormValue formValue = getFormValue(element.id);

        if (formValue != null) {
            CustomDatePicker datePicker = (CustomDatePicker) linearLayout.findViewById(R.id.date_picker);
            Calendar calendar = Calendar.getInstance();
            // Saved dates are stored as text in day.month.year order, with a two-digit day and
            // month and a four-digit year.
            SimpleDateFormat sdf = new SimpleDateFormat("dd.MM.yyyy", Locale.getDefault());
            Date date = null;
            try {
                date = sdf.parse(formValue.valueString);
            } catch (ParseException e) {
                e.printStackTrace();
            }
            if (date != null) {
                calendar.setTime(date);
                // Calendar.MONTH is zero-based (January is 0), and the value is passed on as is,
                // with no one added.
                datePicker.updateDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
            }

        }
        return linearLayout;
    }

    public LinearLayout getSelect(FormElement element) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_formeditor_select, null);
        setTitle(linearLayout, element);
        final Spinner spinner = (Spinner)linearLayout.findViewById(R.id.spinner);
        ProgramSpinnerAdapter adapter = new ProgramSpinnerAdapter(mContext);
        adapter.setData(element.selectOptions);
        spinner.setAdapter(adapter);
        final ImageButton btnInfo = (ImageButton) linearLayout.findViewById(R.id.btnInfo);
        // The info button opens the hint link of whichever option is selected at tap time. Options
        // without a link do nothing.
        btnInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                SelectOption selectOption = (SelectOption)spinner.getSelectedItem();
                String hintLink = selectOption.hintLink;
                if(!TextUtils.isEmpty(hintLink)){
                    IntentUtils.openLink((Activity)mContext, hintLink);
                }
            }
        });
        // Hides the info button for options with an empty hint link, so it only shows when tapping
        // it can open something.
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
                SelectOption selectOption = (SelectOption)spinner.getSelectedItem();
                String hintLink = selectOption.hintLink;
                if(TextUtils.isEmpty(hintLink)){
                    btnInfo.setVisibility(View.GONE);
                } else {
                    btnInfo.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });

        FormValue formValue = getFormValue(element.id);
        if(formValue != null){
            Value value = formValue.valueObject;
            if(value != null) {
                // Restores the saved choice by matching each item id against value.id. The first
                // match wins, and with no match the spinner keeps its first item.
                for(int i = 0 ; i < adapter.getCount() ; i++){
                    long checkedId = value.id;
                    long id = adapter.getItemId(i);
                    if(id == checkedId){
                        spinner.setSelection(i);
                        break;
                    }
                }
            }
        }
        return linearLayout;
    }

    public LinearLayout getMultiselect(FormElement element) {
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_formeditor_multiselect, null);
        setTitle(linearLayout, element);

        FormValue formValue = getFormValue(element.id);
        List<Value> checked = null;
        if (formValue != null) {
            checked = formValue.valueList;
        }
        LinearLayout llCheckBoxes = (LinearLayout) linearLayout.findViewById(R.id.linear_layout_check_box);
        if (element.selectOptions != null) {
            for (SelectOption option : element.selectOptions) {
                CheckBox checkBox = new CheckBox(mContext);
                checkBox.setText(option.title);
                // The option id also serves as the view id, so a checkbox can later be found by
                // the option it stands for.
                checkBox.setId(option.id);
                llCheckBoxes.addView(checkBox);
                // Each option is compared against every saved value. A duplicate in the saved list
                // just checks the same box again.
                if (checked != null) {
                    for (Value check : checked) {
                        if (check.id == option.id) {
                            checkBox.setChecked(true);
                        }
                    }
                }
            }
        }
        return linearLayout;
    }

    public LinearLayout getImage(FormItem formItem) {
        final FormElement element = formItem.getFormElement();
        final LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_formeditor_image, null);
        setTitle(linearLayout, element);

        FormValue formValue = getFormValue(element.id);
        if(formValue != null) {
            String url = formValue.valueString;
            // The saved URL is also stored in the FormItem, so the item holds the current link
            // even when the user picks no new image.
            formItem.setImageLink(url);
            ImageView imageView = (ImageView) linearLayout.findViewById(R.id.imageView);
            Glide.with(mContext)
                    .load(url)
                    .into(imageView);
        }

        linearLayout.findViewById(R.id.button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Recorded before the picker opens so processActivityResult knows which layout to
                // update.
                currentImageLayout = linearLayout;
                if (mChooseImageHelper != null) {
                    mChooseImageHelper.selectImage();
                }
            }
        });

        return linearLayout;
    }

    public LinearLayout getAlert(FormItem item, View.OnClickListener listener) {
        FormElement element = item.getFormElement();
        LinearLayout linearLayout = (LinearLayout) View.inflate(mContext, R.layout.fragment_gadget_formeditor_alert, null);
        setTitle(linearLayout, element);
        Button button = (Button) linearLayout.findViewById(R.id.button);
        // The element title appears on the button as well as in the header that setTitle fills.
        button.setText(element.title);
        button.setOnClickListener(listener);
        FormValue formValue = getFormValue(element.id);
        if (formValue != null) {
            // Passes the saved object to the item. Without a saved answer, the item's calendar
            // data is left untouched.
            item.setCalendarData(formValue.valueObject);
        }
        return linearLayout;
    }

    /**
     * Shows the path and a preview of the picked file in the layout whose button started the pick.
     * A null path from the helper, or no recorded layout, changes nothing.
     */
    public void processActivityResult(int requestCode, Intent data) {
        String path = null;
        if (mChooseImageHelper != null) {
            path = mChooseImageHelper.onActivityResult(requestCode, data);
        }
        if (path != null && currentImageLayout != null) {
            ((TextView) currentImageLayout.findViewById(R.id.text_view_path)).setText(path);
            Glider.show(mContext, new File(path), (ImageView) currentImageLayout.findViewById(R.id.imageView));
        }
    }

    /**
     * The fragment must forward this so the helper can continue an image pick once its permission
     * request is answered.
     */
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        mChooseImageHelper.onRequestPermissionsResult(requestCode, permissions, grantResults);
    }

    private void setTitle(LinearLayout linearLayout, FormElement element) {
        // Not every form layout has a header, so a missing view is skipped.
        TextView tvHeader = (TextView) linearLayout.findViewById(R.id.tvHeader);
        if(tvHeader != null) {
            tvHeader.setText(element.title);
        }
        // The help view keeps its layout's default visibility unless there is help text to show.
        if (!TextUtils.isEmpty(element.titleHelp)) {
            TextView tvHelp = (TextView) linearLayout.findViewById(R.id.tvHelp);
            if (tvHelp != null) {
                tvHelp.setText(element.titleHelp);
                tvHelp.setVisibility(View.VISIBLE);
            }
        }
    }

    /**
     * Linear search that returns the first answer whose id equals the element id. It returns null
     * when no answers are set or none match.
     */
    public FormValue getFormValue(long id){
        if(formValues != null){
            for(FormValue formValue: formValues){
                if(formValue.id == id) return formValue;
            }
        }
        return null;
    }


}
