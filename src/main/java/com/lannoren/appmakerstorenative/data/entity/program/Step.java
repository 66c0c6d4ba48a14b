package com.lannoren.appmakerstorenative.data.entity.program;

import com.google.gson.annotations.SerializedName;

/**
 * One step of a program; checked is a local selection flag of the steps list.
 */
public class Step {

    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    public boolean checked;
}
