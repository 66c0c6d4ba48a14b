/*
 * Stand-in for Google Play services Places (com.google.android.gms.location.places), which needs
 * Google Play services on a device: a chosen place as the pickers return it in their result
 * intent. Nothing here looks places up; a test puts one in a result intent under EXTRA_PLACE.
 */
package com.google.android.gms.location.places;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.android.gms.maps.model.LatLng;

public final class Place implements Parcelable {

    /** The result-intent extra that PlacePicker.getPlace and PlaceAutocomplete.getPlace read. */
    public static final String EXTRA_PLACE = "com.google.android.gms.location.places.EXTRA_PLACE";

    private final String mName;
    private final String mAddress;
    private final String mPhoneNumber;
    private final LatLng mLatLng;

    public Place(String name, String address, String phoneNumber, LatLng latLng) {
        mName = name;
        mAddress = address;
        mPhoneNumber = phoneNumber;
        mLatLng = latLng;
    }

    public CharSequence getName() {
        return mName;
    }

    public CharSequence getAddress() {
        return mAddress;
    }

    public CharSequence getPhoneNumber() {
        return mPhoneNumber;
    }

    public LatLng getLatLng() {
        return mLatLng;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(mName);
        dest.writeString(mAddress);
        dest.writeString(mPhoneNumber);
        dest.writeInt(mLatLng != null ? 1 : 0);
        if (mLatLng != null) {
            dest.writeDouble(mLatLng.latitude);
            dest.writeDouble(mLatLng.longitude);
        }
    }

    public static final Creator<Place> CREATOR = new Creator<Place>() {
        @Override
        public Place createFromParcel(Parcel source) {
            String name = source.readString();
            String address = source.readString();
            String phoneNumber = source.readString();
            LatLng latLng = source.readInt() != 0
                    ? new LatLng(source.readDouble(), source.readDouble()) : null;
            return new Place(name, address, phoneNumber, latLng);
        }

        @Override
        public Place[] newArray(int size) {
            return new Place[size];
        }
    };
}
