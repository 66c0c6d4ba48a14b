package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Body of the take-away add-to-cart call: the product (or its size), the quantity, the chosen
 * sub-products and, for a product of a price of the user's own, that price; unset fields are
 * left out.
 */
public class TakeAwayAddToCartEntity {

    @SerializedName("api_session_token")
    public String apiSessionToken;
    @SerializedName("product_id")
    public long productId;
    /**
     * Boxed so it can stay null, and be left out, for a product without sizes.
     */
    @SerializedName("size_id")
    public Long sizeId;
    @SerializedName("quantity")
    public int quantity;
    @SerializedName("sub_product_ids")
    public List<Integer> subProductIds;
    /**
     * Null, and left out, unless the user sets the price.
     */
    @SerializedName("price")
    public Float price;
}
