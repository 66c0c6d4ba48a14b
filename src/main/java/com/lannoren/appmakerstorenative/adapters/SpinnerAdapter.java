package com.lannoren.appmakerstorenative.adapters;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.JsonParcels;

/**
 * The entries of the app's pickers.
 */
public final class SpinnerAdapter {

    /**
     * Only a holder for SpinnerItem; never instantiated.
     */
    private SpinnerAdapter() {
    }

    /**
     * One entry: an id (such as a gadget's) and the title shown for it.
     */
    public static class SpinnerItem implements Parcelable {

        public long id;
        public String title;

        public SpinnerItem(long id, String title) {
            this.id = id;
            this.title = title;
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            // Written as JSON; CREATOR reads it back into the same class, so both must stay with
            // JsonParcels.
            JsonParcels.write(dest, this);
        }

        /**
         * Android looks this field up by name to rebuild the item from a parcel.
         */
        public static final Creator<SpinnerItem> CREATOR = JsonParcels.creator(SpinnerItem.class);
    }
}
