package com.lannoren.appmakerstorenative.data.entity;

/**
 * Response of the take-away add-to-cart and remove-from-cart calls.
 */
public class TakeAwayAddToCartResponse {
}
