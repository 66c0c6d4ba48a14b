package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

/**
 * An option of a select field, with an optional link explaining it.
 */
public class SelectOption {

    /**
     * A chosen option is saved as Value.id, a long holding this int id.
     */
    @SerializedName("id")
    public int id;
    @SerializedName("title")
    public String title;
    @SerializedName("hint_link")
    public String hintLink;
}
