/*
 * Stores one node of a take-away catalog in Realm. Categories and products share this class;
 * products carry stock, pack, price and discount fields, and each node may point to its top-level
 * category. The item owns its linked objects (status, photo, sub gadget ids, priced sizes, and
 * subproducts with their children), and deleteCascade removes them with the children first. The
 * formatting methods turn the float prices and the discount into text with a fixed dot separator,
 * and the item moves between screens as a Parcelable through JsonParcels.
 */
package com.lannoren.appmakerstorenative.data.gadget_item;

import android.os.Parcel;
import android.os.Parcelable;

import com.lannoren.appmakerstorenative.data.entity.JsonParcels;
import com.google.gson.annotations.SerializedName;
import com.lannoren.appmakerstorenative.data.realm.Photo;
import com.lannoren.appmakerstorenative.data.realm.RealmLong;
import com.lannoren.appmakerstorenative.data.realm.TakeAwayItemStatus;
import com.lannoren.appmakerstorenative.data.realm.TakeAwayPrice;
import com.lannoren.appmakerstorenative.data.realm.TakeAwaySubproduct;

import io.realm.RealmList;
import io.realm.RealmObject;
import io.realm.annotations.PrimaryKey;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.Locale;

/**
 * A category or product of a take-away shop: stock, price and discount, sizes, extras and
 * photo. Travels between screens as a Parcelable (its JSON).
 */
public class RealmTakeAwayItem extends RealmObject implements RealmItem, Parcelable {

    @PrimaryKey
    @SerializedName("id")
    private long id;
    /**
     * Has no serialized name; setGadgetId fills it to tie the item to its gadget.
     */
    private long gadgetId;
    @SerializedName("name")
    private String name;
    @SerializedName("subtitle")
    private String subtitle;
    @SerializedName("description")
    private String description;
    @SerializedName("category_name")
    private String categoryName;
    @SerializedName("vendor")
    private String vendor;
    @SerializedName("barcode1")
    private String barcode1;
    @SerializedName("barcode2")
    private String barcode2;
    /**
     * A Realm object of its own, deleted along with the item.
     */
    @SerializedName("status")
    private TakeAwayItemStatus status;
    @SerializedName("is_category")
    private boolean isCategory;
    @SerializedName("is_custom_price")
    private boolean isCustomPrice;
    @SerializedName("products_count")
    private int productsCount;
    /**
     * A link to another stored item that this item does not own, so deleteCascade leaves it in
     * place.
     */
    @SerializedName("root_item")
    private RealmTakeAwayItem rootItem;
    @SerializedName("sub_gadget_ids")
    private RealmList<RealmLong> subGadgetIds;
    /**
     * Read together with isRemainingQuantityNotLimited and the alert threshold below; all three
     * are 0 or false when the server omits them.
     */
    @SerializedName("remaining_quantity")
    private int remainingQuantity;
    @SerializedName("remaining_quantity_alert")
    private int remainingQuantityAlert;
    @SerializedName("is_remaining_quantity_not_limited")
    private boolean isRemainingQuantityNotLimited;
    @SerializedName("quantity_in_pack")
    private int quantityInPack;
    @SerializedName("is_show_packs_for_one")
    private boolean isShowPacksForOne;
    /**
     * Boxed, unlike the other quantities, so a missing value stays null instead of 0.
     */
    @SerializedName("base_qty")
    private Integer baseQty;
    /**
     * Stored as a float, which holds about seven significant digits, so 12345678.9 is kept as
     * 12345679 and prints as "12345679.00".
     */
    @SerializedName("price")
    private float price;
    @SerializedName("initial_price")
    private float initialPrice;
    @SerializedName("discount")
    private float discount;
    @SerializedName("is_show_price_if_zero")
    private boolean isShowPriceIfZero;
    @SerializedName("priced_sizes")
    private RealmList<TakeAwayPrice> pricedSizes;
    @SerializedName("photo")
    private Photo photo;
    @SerializedName("subproducts")
    private RealmList<TakeAwaySubproduct> subproducts;

    public RealmTakeAwayItem() {
    }

    public long getId() {
        return id;
    }

    public long getGadgetId() {
        return gadgetId;
    }

    @Override
    public void setGadgetId(long gadgetId) {
        this.gadgetId = gadgetId;
    }

    public String getName() {
        return name;
    }

    public String getSubtitle() {
        return subtitle;
    }

    public String getDescription() {
        return description;
    }

    public String getCategoryName() {
        return categoryName;
    }

    public String getVendor() {
        return vendor;
    }

    public String getBarcode1() {
        return barcode1;
    }

    public String getBarcode2() {
        return barcode2;
    }

    public TakeAwayItemStatus getStatus() {
        return status;
    }

    /** A category, holding products and categories; otherwise a product. */
    public boolean isCategory() {
        return isCategory;
    }

    /** A product whose buyer sets its price. */
    public boolean isCustomPrice() {
        return isCustomPrice;
    }

    public int getProductsCount() {
        return productsCount;
    }

    /**
     * The top-level category the item belongs to, or null for a top-level item.
     */
    public RealmTakeAwayItem getRootItem() {
        return rootItem;
    }

    public RealmList<RealmLong> getSubGadgetIds() {
        return subGadgetIds;
    }

    public int getRemainingQuantity() {
        return remainingQuantity;
    }

    public int getRemainingQuantityAlert() {
        return remainingQuantityAlert;
    }

    public boolean isRemainingQuantityNotLimited() {
        return isRemainingQuantityNotLimited;
    }

    public int getQuantityInPack() {
        return quantityInPack;
    }

    public boolean isShowPacksForOne() {
        return isShowPacksForOne;
    }

    /**
     * The least quantity that can be ordered, or null when there is none.
     */
    public Integer getBaseQty() {
        return baseQty;
    }

    public float getPrice() {
        return price;
    }

    public float getInitialPrice() {
        return initialPrice;
    }

    public float getDiscount() {
        return discount;
    }

    public boolean isShowPriceIfZero() {
        return isShowPriceIfZero;
    }

    public RealmList<TakeAwayPrice> getPricedSizes() {
        return pricedSizes;
    }

    public Photo getPhoto() {
        return photo;
    }

    public RealmList<TakeAwaySubproduct> getSubproducts() {
        return subproducts;
    }

    /**
     * The price with two decimals, e.g. "12.50".
     */
    public String getFormattedPrice() {
        // Locale.US keeps the dot as the decimal separator whatever the device locale, and %.2f
        // pads or rounds to two places; for example, 7.5 gives "7.50".
        return String.format(Locale.US, "%.2f", getPrice());
    }

    /**
     * The price before the discount with two decimals, e.g. "15.00".
     */
    public String getFormattedInitialPrice() {
        return String.format(Locale.US, "%.2f", getInitialPrice());
    }

    /**
     * The discount percent without trailing zeros, e.g. "15" or "12.5".
     */
    public String getFormattedDiscount() {
        // The "0.##" pattern keeps at least one integer digit and at most two decimals and drops
        // trailing zeros, so 0.5 gives "0.5" and 20.0 gives "20". The US symbols keep the dot as
        // separator.
        return new DecimalFormat("0.##", DecimalFormatSymbols.getInstance(Locale.US)).format(getDiscount());
    }

    @Override
    public void deleteCascade() {
        // Every owned link is deleted while the item is still readable. RealmItem.delete skips any
        // that are null and copies each list before walking it.
        RealmItem.delete(status);
        RealmItem.delete(photo);
        RealmItem.delete(subGadgetIds);
        RealmItem.delete(pricedSizes);
        // Each subproduct's children are deleted before the subproducts list, because a deleted
        // subproduct can't be read to reach them.
        if (subproducts != null) {
            for (TakeAwaySubproduct subproduct : subproducts) {
                RealmItem.delete(subproduct.getChildren());
            }
        }
        RealmItem.delete(subproducts);
        // This is the last step, since after it no field of the item can be read. The root item is
        // not touched.
        deleteFromRealm();
    }

    @Override
    public int describeContents() {
        // The parcel holds no file descriptors.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The item is written as JSON through JsonParcels, and CREATOR rebuilds it through the
        // same helper.
        JsonParcels.write(dest, this);
    }

    public static final Creator<RealmTakeAwayItem> CREATOR = JsonParcels.creator(RealmTakeAwayItem.class);
}
