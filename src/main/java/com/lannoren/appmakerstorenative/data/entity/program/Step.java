package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One step of a program with the fields of its form; checked is a local selection flag of the
 * steps list.
 */
public class Step {

    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    @SerializedName("form_elements")
    public List<FormElement> formElements;
    /**
     * Not annotated, yet Gson still maps it under the key "checked", since the field is not
     * transient.
     */
    public boolean checked;
}
