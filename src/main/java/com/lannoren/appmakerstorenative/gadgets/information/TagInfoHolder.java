/*
 * Carries one tag name and its checked state between the information list and the tag dialog,
 * inside parcelled lists. The parcel holds the name followed by an int flag, and createFromParcel
 * reads them back in that order.
 */
package com.lannoren.appmakerstorenative.gadgets.information;

import android.os.Parcel;
import android.os.Parcelable;

/**
 * A tag of the information items and whether the tag filter has it checked.
 */
public class TagInfoHolder implements Parcelable {

    private final String name;
    /**
     * The only mutable field; setChecked changes it.
     */
    private boolean isChecked;

    public TagInfoHolder(String name, boolean isChecked) {
        this.name = name;
        this.isChecked = isChecked;
    }

    public String getName() {
        return name;
    }

    public boolean isChecked() {
        return isChecked;
    }

    public void setChecked(boolean checked) {
        isChecked = checked;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(name);
        // Stored as 1 or 0; any non-zero int reads back as checked.
        dest.writeInt(isChecked ? 1 : 0);
    }

    public static final Creator<TagInfoHolder> CREATOR = new Creator<TagInfoHolder>() {
        @Override
        public TagInfoHolder createFromParcel(Parcel source) {
            // Reads must follow the write order: the name first, then the flag.
            return new TagInfoHolder(source.readString(), source.readInt() != 0);
        }

        @Override
        public TagInfoHolder[] newArray(int size) {
            return new TagInfoHolder[size];
        }
    };
}
