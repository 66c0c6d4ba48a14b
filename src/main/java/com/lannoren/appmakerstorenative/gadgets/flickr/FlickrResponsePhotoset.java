/*
 * Gson fills these private fields by reflection from their SerializedName keys, and there are no
 * setters. Renaming a Java field does no harm, but changing a key stops that value from being
 * read. A key missing from the JSON leaves its field null, or 0 for farm.
 */
package com.lannoren.appmakerstorenative.gadgets.flickr;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

/**
 * Flickr's answer listing a photoset's photos: "ok" or "fail" in stat, the owner's name, and each
 * photo's id, secret, server and farm, from which its image URLs are made.
 */
public class FlickrResponsePhotoset {

    @SerializedName("stat")
    private String status;
    @SerializedName("photoset")
    private Photoset photoset;

    public String getStatus() {
        return status;
    }

    public Photoset getPhotoset() {
        return photoset;
    }

    public static class Photoset {

        @SerializedName("ownername")
        private String nickname;
        /**
         * Null, not an empty list, when the JSON has no photo array.
         */
        @SerializedName("photo")
        private ArrayList<FlickerPhoto> flickerPhotoArrayList;

        public String getNickname() {
            return nickname;
        }

        public ArrayList<FlickerPhoto> getFlickerPhotoArrayList() {
            return flickerPhotoArrayList;
        }
    }

    public static class FlickerPhoto {

        @SerializedName("id")
        private String id;
        @SerializedName("secret")
        private String secret;
        @SerializedName("server")
        private String server;
        /**
         * Parsed as an int, so a missing farm reads as 0 instead of null, unlike the string
         * fields.
         */
        @SerializedName("farm")
        private int farm;
        @SerializedName("title")
        private String title;

        public String getId() {
            return id;
        }

        public String getSecret() {
            return secret;
        }

        public String getServer() {
            return server;
        }

        public int getFarm() {
            return farm;
        }

        public String getTitle() {
            return title;
        }
    }
}
