/*
 * Gson model holding a single productId string; having no setter, only deserialization fills it.
 */
package com.taldavo.payment.model.product;

import com.google.gson.annotations.SerializedName;

public class ProductResponse {
    @com.google.gson.annotations.Expose
    @SerializedName("productId")
    private String productId;

    public String getProductId() {
        return productId;
    }
}
