/*
 * Maps each kind of contact value to how it is stored as an Android contacts data row: the MIME
 * type, the type constant, an optional URI prefix and the column that holds the value. getInfo
 * turns a keyword into that description, and normalize uses it to add the scheme prefix to a raw
 * value. Only email and phone carry a prefix; every other kind is stored as a website profile
 * entry and passes through unchanged.
 */
package com.lannoren.appmakerstorenative.gadgets.about_us;

import android.provider.ContactsContract;

import java.util.HashMap;

public enum ContactsValueNormalizer {
    email, phone, link, facebook, twitter, myspace, blogger, stock, linkedin, xing;

    /**
     * Filled once by the static block below with an entry for every constant, so looking up a
     * valid constant never yields null.
     */
    private static HashMap<ContactsValueNormalizer, Info> mMap = new HashMap<ContactsValueNormalizer, Info>();

    static {
        mMap.put(ContactsValueNormalizer.email,
                new Info(ContactsContract.CommonDataKinds.Email.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Email.TYPE_WORK, "mailto:", ContactsContract.CommonDataKinds.Email.DATA));
        mMap.put(ContactsValueNormalizer.phone,
                new Info(ContactsContract.CommonDataKinds.Phone.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Phone.TYPE_WORK, "tel:", ContactsContract.CommonDataKinds.Phone.NUMBER));
        // The link and social kinds all share the same website profile info with no prefix, so
        // their values are kept exactly as given.
        mMap.put(ContactsValueNormalizer.link,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.facebook,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.twitter,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.myspace,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.blogger,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.stock,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.linkedin,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));
        mMap.put(ContactsValueNormalizer.xing,
                new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL));

    }

    /**
     * valueOf matches the constant name exactly and is case-sensitive, so "Email" is not found and
     * gets the website fallback below rather than the email entry.
     */
    public static Info getInfo(String keyword) {
        try {
            return mMap.get(ContactsValueNormalizer.valueOf(keyword));
        } catch (IllegalArgumentException iae) {
            // unknown keyword: fall back to a website entry
            iae.printStackTrace();
            // A fresh Info is built on each unknown keyword, with the same content as the link
            // entry.
            return new Info(ContactsContract.CommonDataKinds.Website.CONTENT_ITEM_TYPE, ContactsContract.CommonDataKinds.Website.TYPE_PROFILE, null, ContactsContract.CommonDataKinds.Website.URL);
        }
    }

    public String normalize(String val) {
        // this.name() is always a declared constant, so this lookup hits the map and never takes
        // the fallback.
        final Info info = getInfo(this.name());
        String prefix = info.PREFIX;
        if (info.PREFIX == null) {
            return val;
        } else {
            // For phone, "555 1234" becomes "tel:555 1234", while "tel:555" is kept as is. The
            // check is case-sensitive, so "TEL:555" gets a second prefix.
            return val.startsWith(prefix) ? val : prefix + val;
        }
    }

    /**
     * Its fields are package-private, so only code in this package reads the stored values.
     */
    public static class Info {
        String MIME_TYPE;
        int TYPE_CONST;
        String PREFIX;
        String VALUE_COLUMN;


        public Info(String mime_type, int type_const, String prefix, String value_col) {
            this.MIME_TYPE = mime_type;
            this.TYPE_CONST = type_const;
            this.PREFIX = prefix;
            this.VALUE_COLUMN = value_col;
        }
    }
}
