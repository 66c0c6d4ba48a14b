/*
 * Turns user JSON into a RealmUser with Gson's plain field mapping, then converts the birthdate
 * text into the birth time. Users coming through ApiComponent's converter therefore already hold
 * birth in milliseconds.
 */
package com.lannoren.appmakerstorenative.data.network;

import android.text.TextUtils;

import com.lannoren.appmakerstorenative.data.user_realm.RealmUser;
import com.google.gson.Gson;
import com.google.gson.JsonDeserializationContext;
import com.google.gson.JsonDeserializer;
import com.google.gson.JsonElement;
import com.google.gson.JsonParseException;

import java.lang.reflect.Type;
import java.text.DateFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Locale;

/**
 * Reads a user from the server; its birth (epoch milliseconds) comes from the "birthdate" text.
 */
public class RealmUserDeserializer implements JsonDeserializer<RealmUser> {

    /** The server's birthdate format. */
    public static final DateFormat DATE_FORMAT = new SimpleDateFormat("yyyy-MM-dd", Locale.US);

    /**
     * A separate Gson is used here rather than the context. The context would dispatch RealmUser
     * back to this deserializer and recurse.
     */
    private final Gson mGson = new Gson();

    @Override
    public RealmUser deserialize(JsonElement json, Type typeOfT, JsonDeserializationContext context) throws JsonParseException {
        RealmUser user = mGson.fromJson(json, RealmUser.class);
        // A null or empty birthdate string leaves birth as Gson set it.
        if (user != null && !TextUtils.isEmpty(user.getBirthdateStr())) {
            try {
                // SimpleDateFormat is not thread-safe and this one is a shared static, so parsing
                // holds its lock. For example, "1990-05-17" becomes midnight of that day in the
                // device's default time zone.
                synchronized (DATE_FORMAT) {
                    user.setBirth(DATE_FORMAT.parse(user.getBirthdateStr()).getTime());
                }
            } catch (ParseException e) {
                // A birthdate that does not match yyyy-MM-dd fails the whole user parse.
                throw new JsonParseException(e);
            }
        }
        return user;
    }
}
