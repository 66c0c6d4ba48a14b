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
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("price")
    public double price;
    @SerializedName("initial_price")
    public double initialPrice;
    @SerializedName("available")
    public boolean available;
    @SerializedName("size")
    public Size size;
    @SerializedName("sub_products")
    public List<SubProduct> subProducts;
    @SerializedName("product")
    public Product product;

    public OrderItem() {
    }

    /**
     * "Name (quantity)", e.g. "Pizza (2)".
     */
    @Override
    public String toString() {
        String name = product != null ? product.name : String.valueOf(itemId);
        return name + " (" + quantity + ")";
    }

    @Override
    public int describeContents() {
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeLong(this.itemId);
        dest.writeInt(this.quantity);
        dest.writeDouble(this.price);
        dest.writeDouble(this.initialPrice);
        dest.writeByte(this.available ? (byte) 1 : (byte) 0);
        dest.writeParcelable(this.size, flags);
        dest.writeTypedList(this.subProducts);
        dest.writeParcelable(this.product, flags);
    }

    protected OrderItem(Parcel in) {
        this.itemId = in.readLong();
        this.quantity = in.readInt();
        this.price = in.readDouble();
        this.initialPrice = in.readDouble();
        this.available = in.readByte() != 0;
        this.size = in.readParcelable(Size.class.getClassLoader());
        this.subProducts = in.createTypedArrayList(SubProduct.CREATOR);
        this.product = in.readParcelable(Product.class.getClassLoader());
    }

    public static final Creator<OrderItem> CREATOR = new Creator<OrderItem>() {
        @Override
        public OrderItem createFromParcel(Parcel source) {
            return new OrderItem(source);
        }

        @Override
        public OrderItem[] newArray(int size) {
            return new OrderItem[size];
        }
    };

    /**
     * The size of a sized product.
     */
    public static class Size implements Parcelable {

        @SerializedName("id")
        public long id;

        public Size() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.id);
        }

        protected Size(Parcel in) {
            this.id = in.readLong();
        }

        public static final Creator<Size> CREATOR = new Creator<Size>() {
            @Override
            public Size createFromParcel(Parcel source) {
                return new Size(source);
            }

            @Override
            public Size[] newArray(int size) {
                return new Size[size];
            }
        };
    }

    /**
     * A chosen sub-product with its own quantity and price.
     */
    public static class SubProduct implements Parcelable {

        @SerializedName("item_id")
        public long itemId;
        @SerializedName("quantity")
        public int quantity;
        @SerializedName("price")
        public double price;
        @SerializedName("sub_product")
        public Info subProduct;

        public SubProduct() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeLong(this.itemId);
            dest.writeInt(this.quantity);
            dest.writeDouble(this.price);
            dest.writeString(this.subProduct != null ? this.subProduct.name : null);
        }

        protected SubProduct(Parcel in) {
            this.itemId = in.readLong();
            this.quantity = in.readInt();
            this.price = in.readDouble();
            String name = in.readString();
            if (name != null) {
                this.subProduct = new Info();
                this.subProduct.name = name;
            }
        }

        public static final Creator<SubProduct> CREATOR = new Creator<SubProduct>() {
            @Override
            public SubProduct createFromParcel(Parcel source) {
                return new SubProduct(source);
            }

            @Override
            public SubProduct[] newArray(int size) {
                return new SubProduct[size];
            }
        };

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
    public static class Product implements Parcelable {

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
        @SerializedName("deleted_at")
        public String deletedAt;
        @SerializedName("is_disabled_invoice_discount")
        public boolean isDisabledInvoiceDiscount;

        public Product() {
        }

        @Override
        public int describeContents() {
            return 0;
        }

        @Override
        public void writeToParcel(Parcel dest, int flags) {
            dest.writeString(this.name);
            dest.writeLong(this.addedWidgetId);
            dest.writeInt(this.quantityInPack);
            dest.writeByte(this.isShowPacksForOne ? (byte) 1 : (byte) 0);
            dest.writeString(this.barcode1);
            dest.writeString(this.barcode2);
            dest.writeString(this.originalPhoto);
            dest.writeString(this.deletedAt);
            dest.writeByte(this.isDisabledInvoiceDiscount ? (byte) 1 : (byte) 0);
        }

        protected Product(Parcel in) {
            this.name = in.readString();
            this.addedWidgetId = in.readLong();
            this.quantityInPack = in.readInt();
            this.isShowPacksForOne = in.readByte() != 0;
            this.barcode1 = in.readString();
            this.barcode2 = in.readString();
            this.originalPhoto = in.readString();
            this.deletedAt = in.readString();
            this.isDisabledInvoiceDiscount = in.readByte() != 0;
        }

        public static final Creator<Product> CREATOR = new Creator<Product>() {
            @Override
            public Product createFromParcel(Parcel source) {
                return new Product(source);
            }

            @Override
            public Product[] newArray(int size) {
                return new Product[size];
            }
        };
    }
}
