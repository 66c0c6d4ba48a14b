package com.lannoren.appmakerstorenative.data.entity;

/**
 * Response of promo/carts.json.
 */
public class PromoCarts {
}
