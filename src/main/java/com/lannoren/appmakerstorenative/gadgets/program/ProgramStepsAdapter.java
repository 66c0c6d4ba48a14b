/*
 * Lists a program's steps, marks each step that has a form result as saved, and can show a
 * checkbox per row. The checkbox writes straight into the Step objects passed to setData, so the
 * caller reads the choice back from its own list. setHideCheckboxes controls whether the
 * checkboxes appear on rows bound afterwards.
 */
package com.lannoren.appmakerstorenative.gadgets.program;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import com.lannoren.appmakerstorenative.R;
import com.lannoren.appmakerstorenative.data.entity.program.FormResult;
import com.lannoren.appmakerstorenative.data.entity.program.Step;

import java.util.ArrayList;
import java.util.List;

/**
 * A program's steps: the title, whether the step's form is saved, and, while results are being
 * chosen for sending, a checkbox that sets the step's checked flag.
 */
public class ProgramStepsAdapter extends BaseAdapter {

    private final Context mContext;
    private List<Step> mSteps = new ArrayList<>();
    private List<FormResult> mFormResults;
    /**
     * Checkboxes start hidden. Changing this flag does not refresh the list by itself, so rows
     * already shown keep their look until the adapter is notified.
     */
    private boolean mHideCheckboxes = true;

    public ProgramStepsAdapter(Context context) {
        mContext = context;
    }

    public void setData(List<Step> steps, List<FormResult> formResults) {
        mSteps = steps != null ? steps : new ArrayList<Step>();
        // Null results are stored as null, and then no step shows as saved.
        mFormResults = formResults;
        notifyDataSetChanged();
    }

    public boolean isHideCheckboxes() {
        return mHideCheckboxes;
    }

    public void setHideCheckboxes(boolean hideCheckboxes) {
        mHideCheckboxes = hideCheckboxes;
    }

    @Override
    public int getCount() {
        return mSteps.size();
    }

    @Override
    public Step getItem(int position) {
        return mSteps.get(position);
    }

    @Override
    public long getItemId(int position) {
        return getItem(position).id;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(mContext).inflate(R.layout.list_item_program_step, parent, false);
        final Step step = getItem(position);
        ((TextView) view.findViewById(R.id.tvTitle)).setText(step.title);
        view.findViewById(R.id.tvSaved).setVisibility(isSaved(step) ? View.VISIBLE : View.GONE);
        CheckBox checkBox = (CheckBox) view.findViewById(R.id.chbStep);
        // A recycled row still carries the listener of the step it showed before. Clearing it
        // first keeps setChecked from writing this step's state into that other step.
        checkBox.setOnCheckedChangeListener(null);
        checkBox.setChecked(step.checked);
        checkBox.setVisibility(mHideCheckboxes ? View.GONE : View.VISIBLE);
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                step.checked = isChecked;
            }
        });
        return view;
    }

    /**
     * A step counts as saved when any form result names its id. The search is linear in the number
     * of results.
     */
    private boolean isSaved(Step step) {
        if (mFormResults != null) {
            for (FormResult result : mFormResults) {
                if (result.stepId == step.id) {
                    return true;
                }
            }
        }
        return false;
    }
}
