package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The saved form of one step of a participation (also the save_form response).
 */
public class FormResult {

    @SerializedName("id")
    public long id;
    /**
     * The Step.id this form was filled for; the ids in formValues are that step's FormElement ids.
     */
    @SerializedName("step_id")
    public long stepId;
    @SerializedName("form_values")
    public List<FormValue> formValues;
}
