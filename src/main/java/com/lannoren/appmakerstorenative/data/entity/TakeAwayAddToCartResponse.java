package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

/**
 * Response of the take-away add-to-cart and remove-from-cart calls: how many of the product, and
 * how many items in all, the cart then holds.
 */
public class TakeAwayAddToCartResponse {

    @SerializedName("quantity")
    public int quantity;
    /**
     * Items across the whole cart after the call, not only this product.
     */
    @SerializedName("total_quantity")
    public int totalQuantity;
}
