package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.Map;

/**
 * Body of the cart update (PUT take_away/cart.json): delivery, options, discount, note, custom
 * field values and the quantities of the items to keep.
 */
public class TakeAwayUpdateCartEntity {

    /**
     * Created up front so callers can set fields without a null check.
     */
    @SerializedName("cart")
    public CartBean cart = new CartBean();

    /**
     * The cart part of the body; unset fields are left out.
     */
    public static class CartBean {

        /**
         * "delivery" or "pick_up".
         */
        @SerializedName("delivery_type")
        public String deliveryType;
        @SerializedName("delivery_location")
        public DeliveryLocation deliveryLocation;
        /**
         * Drop-down id to chosen option id.
         */
        @SerializedName("options")
        public Map<Long, Long> options;
        @SerializedName("discount_id")
        public Long discountId;
        @SerializedName("from_user")
        public String fromUser;
        /**
         * Custom order field id to value.
         */
        @SerializedName("custom_fields")
        public Map<Long, String> customFields;
        @SerializedName("quantities")
        public QuantitiesBean quantities = new QuantitiesBean();
    }

    /**
     * Item id (as a string) to quantity, per kind of item.
     */
    public static class QuantitiesBean {

        /**
         * Keys are ids as strings, e.g. "17" to 2; a null map is left out.
         */
        @SerializedName("products")
        public Map<String, Integer> products;
        @SerializedName("sizes")
        public Map<String, Integer> sizes;
        @SerializedName("sub_products")
        public Map<String, Integer> subProducts;
    }
}
