package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

/**
 * A reference to a chosen option by id.
 */
public class Value {

    /**
     * Holds the id of the chosen SelectOption, widened from int.
     */
    @SerializedName("id")
    public long id;
}
