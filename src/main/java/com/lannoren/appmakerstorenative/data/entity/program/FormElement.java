package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One field of a step form: its type ("input", "dateselect", "select", "multiselect", "image" or
 * "alert"), title, help text, whether it must be filled and, for selects, the options.
 */
public class FormElement {

    /**
     * FormValue.id holds this id, which is how a saved value finds its field.
     */
    @SerializedName("id")
    public long id;
    @SerializedName("type")
    public String type;
    @SerializedName("title")
    public String title;
    @SerializedName("title_help")
    public String titleHelp;
    @SerializedName("is_obligatory")
    public boolean isObligatory;
    /**
     * Only select and multiselect fields use options; for other types this stays null when the
     * JSON omits it.
     */
    @SerializedName("select_options")
    public List<SelectOption> selectOptions;
}
