package com.lannoren.appmakerstorenative.data.entity;

/**
 * Response of the order history (end_users/orders/period/{period}.json).
 */
public class TakeAwayOrdersResponse {
}
