/*
 * Models one gadget as Gson parses it from the app content and Realm stores it, keyed by its id.
 * Each item kind has its own RealmList, and any of these lists may be null. getItems flattens
 * whichever lists are present into one list of the common RealmItem type. updatedAt and
 * eventsCount change only through their setters.
 */
package com.lannoren.appmakerstorenative.data.realm;

import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmAboutUsItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEmployeesItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmEventsItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmFlickrItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmGotowebItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmInformationItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmPoiItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmQrcodeItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmRadioItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmStampItem;
import com.lannoren.appmakerstorenative.data.gadget_item.RealmYouTubeItem;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.util.ArrayList;
import java.util.List;

/**
 * A gadget of the app (key such as "poi" or "take_away"), with its settings and its items. The
 * items come in the list of the gadget's kind (e.g. "poi_items" for a poi gadget); the screens
 * read them by class and gadgetId.
 */
public class RealmGadget extends RealmObject {

    /**
     * Primary key: Realm keeps at most one gadget per id, and an insert-or-update with an existing
     * id overwrites that gadget instead of adding one.
     */
    @PrimaryKey
    @SerializedName("id")
    private long id;
    @SerializedName("key")
    private String key;
    @SerializedName("title")
    private String title;
    /**
     * Null when the JSON carried no settings object, so callers of getSettings must check for it.
     */
    @SerializedName("settings")
    private GadgetSettings settings;
    @SerializedName("currency_symbol")
    private String currencySymbol;
    @SerializedName("original_icon")
    private String originalIcon;
    @SerializedName("is_icon_dynamic_svg")
    private boolean iconDynamicSVG;
    @SerializedName("discounts")
    private RealmList<Discount> discounts;
    /**
     * Ids of other gadgets, each wrapped in a RealmLong because the list holds objects; read them
     * with getValue.
     */
    @SerializedName("subgadget_ids")
    private RealmList<RealmLong> subgadgetIds;
    /**
     * Set by the app from the app status (epoch seconds).
     */
    private long updatedAt;
    /**
     * Set by the app: the number of events not yet seen.
     */
    private long eventsCount;

    @SerializedName("about_us_items")
    private RealmList<RealmAboutUsItem> aboutUsItems;
    @SerializedName("employees_items")
    private RealmList<RealmEmployeesItem> employeesItems;
    @SerializedName("events_items")
    private RealmList<RealmEventsItem> eventsItems;
    @SerializedName("flickr_items")
    private RealmList<RealmFlickrItem> flickrItems;
    @SerializedName("gotoweb_items")
    private RealmList<RealmGotowebItem> gotowebItems;
    @SerializedName("information_items")
    private RealmList<RealmInformationItem> informationItems;
    @SerializedName("poi_items")
    private RealmList<RealmPoiItem> poiItems;
    @SerializedName("qrcode_items")
    private RealmList<RealmQrcodeItem> qrcodeItems;
    @SerializedName("radio_items")
    private RealmList<RealmRadioItem> radioItems;
    @SerializedName("stamp_items")
    private RealmList<RealmStampItem> stampItems;
    @SerializedName("you_tube_items")
    private RealmList<RealmYouTubeItem> youTubeItems;

    public RealmGadget() {
    }

    public long getId() {
        return id;
    }

    public String getKey() {
        return key;
    }

    public String getTitle() {
        return title;
    }

    public GadgetSettings getSettings() {
        return settings;
    }

    public String getCurrencySymbol() {
        return currencySymbol;
    }

    public String getOriginalIcon() {
        return originalIcon;
    }

    public boolean isIconDynamicSVG() {
        return iconDynamicSVG;
    }

    public RealmList<Discount> getDiscounts() {
        return discounts;
    }

    public RealmList<RealmLong> getSubgadgetIds() {
        return subgadgetIds;
    }

    public long getUpdatedAt() {
        return updatedAt;
    }

    /**
     * Plain setter; on a managed gadget, Realm accepts the change only inside a write transaction.
     */
    public void setUpdatedAt(long updatedAt) {
        this.updatedAt = updatedAt;
    }

    public long getEventsCount() {
        return eventsCount;
    }

    /**
     * Same rule as setUpdatedAt: a managed gadget must be changed inside a write transaction.
     */
    public void setEventsCount(long eventsCount) {
        this.eventsCount = eventsCount;
    }

    /**
     * Every item the gadget carries, whatever its kind, for storing (setGadgetId) and replacing
     * (deleteCascade) them.
     */
    public List<RealmItem> getItems() {
        // Builds a new list on every call, so adding to it or removing from it leaves the gadget's
        // own lists untouched. Its elements are the same item objects.
        List<RealmItem> items = new ArrayList<>();
        // Kinds are appended in this fixed order, and each keeps its own order. For example, two
        // about-us items and three poi items give five entries, with the about-us items first.
        // Null lists add nothing.
        addAll(items, aboutUsItems);
        addAll(items, employeesItems);
        addAll(items, eventsItems);
        addAll(items, flickrItems);
        addAll(items, gotowebItems);
        addAll(items, informationItems);
        addAll(items, poiItems);
        addAll(items, qrcodeItems);
        addAll(items, radioItems);
        addAll(items, stampItems);
        addAll(items, youTubeItems);
        return items;
    }

    /**
     * Bridges each typed list to List<RealmItem> through the wildcard; a null kind list is
     * skipped, so kinds the gadget lacks add nothing.
     */
    private static void addAll(List<RealmItem> items, List<? extends RealmItem> kind) {
        if (kind != null) {
            items.addAll(kind);
        }
    }
}
