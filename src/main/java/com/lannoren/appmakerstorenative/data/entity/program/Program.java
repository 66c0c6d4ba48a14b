package com.lannoren.appmakerstorenative.data.entity.program;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmLong;
import com.lannoren.appmakerstorenative.data.entity.JsonParcels;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;
import java.util.List;

/**
 * A program of the program gadget: its description, steps and the user's participation id when
 * the user takes part. It travels between screens as a Parcelable holding its JSON form.
 */
public class Program implements Parcelable {

    @SerializedName("id")
    public long id;
    @SerializedName("title")
    public String title;
    @SerializedName("description")
    public String description;
    @SerializedName("photo")
    public Photo photo;
    /**
     * Set only in the user's own list (my_list.json).
     */
    @SerializedName("participation_id")
    public Long participationId;
    @SerializedName("subgadget_ids")
    public List<RealmLong> subgadgetIds;
    @SerializedName("steps")
    public List<Step> steps;
    /**
     * The gadget offered once the program is finished, if any.
     */
    @SerializedName("attached_gadget_id")
    public Long attachedGadgetId;

    /**
     * Gson builds instances through this no-argument constructor when it reads the JSON.
     */
    public Program() {
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Only the JSON form is written, so anything Gson doesn't serialize is lost between
        // screens.
        JsonParcels.write(dest, this);
    }

    /**
     * Reads back the JSON written by writeToParcel; both sides go through JsonParcels so the
     * formats match.
     */
    public static final Creator<Program> CREATOR = JsonParcels.creator(Program.class);

    /**
     * The programs list response: a plain array.
     */
    public static class ProgramsList extends ArrayList<Program> {
    }
}
