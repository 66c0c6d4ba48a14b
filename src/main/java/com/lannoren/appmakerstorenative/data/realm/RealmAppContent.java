/*
 * Holds the app-level content that Gson parses from the app's JSON and Realm stores. It covers the
 * name, date and time settings, theme and font, images, layout, colors, banners and the list of
 * gadgets. Every getter returns the stored value as is, with no default, so an absent key reads as
 * null, 0, 0.0 or false. Nested Photo objects give each image in several sizes, and each
 * RealmGadget in gadgets carries its own settings and items.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;

import io.realm.RealmList;
import io.realm.RealmObject;

/**
 * The app's content (the app's .json), stored as the single row of its class: name, look and
 * feel, banners and gadgets. Colors are hex without '#'.
 */
public class RealmAppContent extends RealmObject {

    @SerializedName("name")
    private String name;
    @SerializedName("date_format")
    private String dateFormat;
    @SerializedName("timezone")
    private String timezone;
    @SerializedName("mobile_theme")
    private String mobileTheme;
    @SerializedName("font")
    private String font;
    /**
     * Either this or tabletBackgroundImage may be null when its key was absent.
     */
    @SerializedName("background_image")
    private Photo backgroundImage;
    @SerializedName("tablet_background_image")
    private Photo tabletBackgroundImage;
    @SerializedName("logo")
    private Photo logo;
    @SerializedName("photo")
    private Photo photo;
    @SerializedName("vertical_align")
    private String verticalAlign;
    @SerializedName("horizontal_align")
    private String horizontalAlign;
    @SerializedName("main_background_color")
    private String mainBackgroundColor;
    @SerializedName("background_color")
    private String backgroundColor;
    /**
     * Stored as sent; this class does not clamp or check its range.
     */
    @SerializedName("background_opacity")
    private float backgroundOpacity;
    @SerializedName("is_transparent_colors")
    private boolean isTransparentColors;
    @SerializedName("is_mobile_banner")
    private boolean isMobileBanner;
    /**
     * Banners in JSON order; null when the key was absent.
     */
    @SerializedName("banners")
    private RealmList<Banner> banners;
    @SerializedName("is_shared_ta_points")
    private boolean isSharedTAPoints;
    /**
     * Gadgets in JSON order, which RealmList keeps; each carries its settings and typed item
     * lists.
     */
    @SerializedName("gadgets")
    private RealmList<RealmGadget> gadgets;

    /**
     * Realm requires a no-argument constructor, and Gson uses it to build the object before
     * filling the fields.
     */
    public RealmAppContent() {
    }

    public String getName() {
        return name;
    }

    public String getDateFormat() {
        return dateFormat;
    }

    public String getTimezone() {
        return timezone;
    }

    public String getMobileTheme() {
        return mobileTheme;
    }

    public String getFont() {
        return font;
    }

    public Photo getBackgroundImage() {
        return backgroundImage;
    }

    public Photo getTabletBackgroundImage() {
        return tabletBackgroundImage;
    }

    public Photo getLogo() {
        return logo;
    }

    public Photo getPhoto() {
        return photo;
    }

    public String getVerticalAlign() {
        return verticalAlign;
    }

    public String getHorizontalAlign() {
        return horizontalAlign;
    }

    public String getMainBackgroundColor() {
        return mainBackgroundColor;
    }

    public String getBackgroundColor() {
        return backgroundColor;
    }

    public float getBackgroundOpacity() {
        return backgroundOpacity;
    }

    public boolean isTransparentColors() {
        return isTransparentColors;
    }

    public boolean isMobileBanner() {
        return isMobileBanner;
    }

    public RealmList<Banner> getBanners() {
        return banners;
    }

    public boolean isSharedTAPoints() {
        return isSharedTAPoints;
    }

    public RealmList<RealmGadget> getGadgets() {
        return gadgets;
    }
}
