/*
 * Gson model that maps the JSON key transaction_code onto one string exposed through a getter.
 */
package com.taldavo.payment.model.transaction;

import com.google.gson.annotations.SerializedName;

public class TransactionCodeResponse {
    @com.google.gson.annotations.Expose
    @SerializedName("transaction_code")
    private String transactionCode;

    public String getTransactionCode() {
        return transactionCode;
    }
}
