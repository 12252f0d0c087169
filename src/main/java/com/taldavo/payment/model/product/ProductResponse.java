package com.taldavo.payment.model.product;

import com.google.gson.u.c;

/**
 * productId stays null when the response has no "productId" key.
 */
public class ProductResponse {
    @com.google.gson.u.a
    @c("productId")
    private String productId;

    public String getProductId() {
        return productId;
    }
}
