package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * The saved value of one form field (id = the FormElement id): text (dates as "dd.MM.yyyy"),
 * the chosen option, or the checked options.
 */
public class FormValue {

    @SerializedName("id")
    public long id;
    @SerializedName("value_string")
    public String valueString;
    /**
     * Which of the three fields is filled depends on the field type; the others stay null when
     * absent.
     */
    @SerializedName("value_object")
    public Value valueObject;
    @SerializedName("value_list")
    public List<Value> valueList;
}
