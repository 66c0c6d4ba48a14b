package com.lannoren.appmakerstorenative.data.entity;

import android.os.Parcel;
import android.os.Parcelable;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * One line of a take-away order or cart: a product, or one of its sizes when size is set, with
 * its quantity, prices and chosen sub-products.
 */
public class OrderItem implements Parcelable {

    @SerializedName("item_id")
    public long itemId;
    /**
     * Units of the product or size; not checked here for being above zero.
     */
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("price")
    public double price;
    @SerializedName("initial_price")
    public double initialPrice;
    @SerializedName("available")
    public boolean available;
    /**
     * Null for a product without sizes; when set, the line is that size.
     */
    @SerializedName("size")
    public Size size;
    /**
     * Null when the JSON has no sub_products.
     */
    @SerializedName("sub_products")
    public List<SubProduct> subProducts;
    /**
     * May be null; toString then falls back to itemId.
     */
    @SerializedName("product")
    public Product product;

    /**
     * "Name (quantity)", e.g. "Pizza (2)".
     */
    @Override
    public String toString() {
        // Without a product the id stands in: itemId 42 and quantity 3 give "42 (3)".
        String name = product != null ? product.name : String.valueOf(itemId);
        return name + " (" + quantity + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        // The JSON form also carries the nested Size, SubProduct and Product, which are not
        // Parcelable themselves.
        JsonParcels.write(dest, this);
    }

    public static final Creator<OrderItem> CREATOR = JsonParcels.creator(OrderItem.class);

    /**
     * The size of a sized product.
     */
    public static class Size {

        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;
    }

    /**
     * A chosen sub-product with its own quantity and price.
     */
    public static class SubProduct {

        @SerializedName("item_id")
        public long itemId;
        @SerializedName("quantity")
        public int quantity;
        @SerializedName("price")
        public double price;
        @SerializedName("sub_product")
        public Info subProduct;

        /**
         * The sub-product's description.
         */
        public static class Info {
            @SerializedName("name")
            public String name;
        }
    }

    /**
     * The ordered product as it was when ordered; deletedAt is set once it is removed from the
     * shop.
     */
    public static class Product {

        @SerializedName("id")
        public long id;
        @SerializedName("name")
        public String name;
        @SerializedName("added_widget_id")
        public long addedWidgetId;
        @SerializedName("quantity_in_pack")
        public int quantityInPack;
        @SerializedName("is_show_packs_for_one")
        public boolean isShowPacksForOne;
        @SerializedName("barcode1")
        public String barcode1;
        @SerializedName("barcode2")
        public String barcode2;
        @SerializedName("original_photo")
        public String originalPhoto;
        /**
         * Null while the product is still in the shop.
         */
        @SerializedName("deleted_at")
        public String deletedAt;
        @SerializedName("is_disabled_invoice_discount")
        public boolean isDisabledInvoiceDiscount;
    }
}
