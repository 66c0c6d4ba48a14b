/*
 * Holds the lowercase string keys that name each kind of gadget. As interface fields they are
 * implicitly public, static and final, so they act as compile-time constants for any class.
 */
package com.lannoren.appmakerstorenative.gadgets;

public interface GadgetKey {
    String ADMOB = "admob";
    String EMAIL = "email";
    String ABOUT_US = "about_us";
    String SHARE = "share";
    String INSTAGRAM = "instagram";
    String YOU_TUBE = "you_tube";
    String FLICKR = "flickr";
    String EVENTS = "events";
    String FACEBOOK = "facebook";
    String TWITTER = "twitter";
    String INFORMATION = "information";
    String FORM_EDITOR = "form_editor";
    String TAKE_AWAY = "take_away";
    /**
     * Some multiword keys are joined without an underscore, as here and in GO_TO_WEB, so a key
     * cannot be rebuilt from the constant name.
     */
    String FB_LIKE = "fblike";
    String LINKS = "links";
    String EMPLOYEES = "employees";
    String POI = "poi";
    String TELEGRAM = "telegram";
    String QRCODE = "qrcode";
    String GO_TO_WEB = "gotoweb";
    String NEWS = "news";
    String STAMP = "stamp";
    String APARAT = "aparat";
    String RADIO = "radio";
    String FORECAST = "forecast";
    String GOODS = "goods";
    String BLOG = "blog";
    String PROMO = "promo";
    String PODCASTS = "podcasts";
    String PHOTO = "photo";
    String BOOKING = "booking";
}
