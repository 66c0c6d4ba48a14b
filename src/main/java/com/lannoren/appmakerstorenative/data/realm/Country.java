/*
 * Realm model of a country, filled by Gson from JSON and keyed in Realm by id. The nested
 * CountryList only unwraps the countries array of the list response.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.List;

/**
 * A country: its ISO code, dialling code (e.g. "+44"), name and upper-case name for searching.
 */
public class Country extends RealmObject {

    /**
     * The primary key, so Realm holds at most one Country for each id.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("iso2")
    private String iso2;
    @SerializedName("phone_code")
    private String phoneCode;
    @SerializedName("name")
    private String name;
    /**
     * Kept as the server sends it; nothing here derives it from name.
     */
    @SerializedName("name_search")
    private String nameSearch;

    public Country() {
    }

    public long getId() {
        return id;
    }

    public String getIso2() {
        return iso2;
    }

    public String getPhoneCode() {
        return phoneCode;
    }

    public String getName() {
        return name;
    }

    public String getNameSearch() {
        return nameSearch;
    }

    /**
     * The countries.json response: {"countries": [...]}.
     */
    public static class CountryList {

        /**
         * CountryList is a plain class, not a RealmObject, so only the Country entries themselves
         * can be stored; the list is null when the JSON has no countries key.
         */
        @SerializedName("countries")
        private List<Country> countries;

        public List<Country> getCountries() {
            return countries;
        }
    }
}
