package com.lannoren.appmakerstorenative.data.entity;

import com.google.gson.annotations.SerializedName;

import java.util.List;

/**
 * Response of the order history (end_users/orders/period/{period}.json): the user's orders.
 */
public class TakeAwayOrdersResponse {

    /**
     * Null when the response carries no orders array.
     */
    @SerializedName("orders")
    public List<TakeAwayOrder> orders;
}
