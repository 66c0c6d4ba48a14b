package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One field of a step form: title, help text and, for selects, the options.
 */
public class FormElement {

    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    @SerializedName("title_help")
    public String titleHelp;
    @SerializedName("select_options")
    public List<SelectOption> selectOptions;
}
