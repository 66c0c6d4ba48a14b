package com.lannoren.appmakerstorenative.data.entity;

/**
 * Body of the take-away add-to-cart calls.
 */
public class TakeAwayAddToCartEntity {
}
