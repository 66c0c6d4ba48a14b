/*
 * Represents one linked social account as both a Realm-stored object and a Parcelable passed
 * between screens; provider is its only public getter.
 */
package com.lannoren.appmakerstorenative.data.entity.login;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;

/**
 * A social account (provider, its user id and access token): sent to sign in or link, and kept in
 * the stored user's list of linked accounts.
 */
public class SocialModel extends RealmObject implements Parcelable {

    @SerializedName("provider")
    private String provider;
    @SerializedName("uid")
    private String uid;
    @SerializedName("token")
    private String token;

    /**
     * Realm requires a public no-argument constructor, and Gson can use it too.
     */
    public SocialModel() {
    }

    public SocialModel(String provider, String uid, String token) {
        this.provider = provider;
        this.uid = uid;
        this.token = token;
    }

    public String getProvider() {
        return provider;
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // Written in the order provider, uid, token; the Parcel constructor below must read them
        // in the same order.
        dest.writeString(this.provider);
        dest.writeString(this.uid);
        dest.writeString(this.token);
    }

    /**
     * Builds a standalone, unmanaged instance from the parcel; it belongs to no Realm until it is
     * copied there.
     */
    protected SocialModel(Parcel in) {
        this.provider = in.readString();
        this.uid = in.readString();
        this.token = in.readString();
    }

    public static final Creator<SocialModel> CREATOR = new Creator<SocialModel>() {
        @Override
        public SocialModel createFromParcel(Parcel source) {
            return new SocialModel(source);
        }

        @Override
        public SocialModel[] newArray(int size) {
            return new SocialModel[size];
        }
    };
}
