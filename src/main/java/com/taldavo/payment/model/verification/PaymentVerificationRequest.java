/*
 * Holds the three strings of a purchase verification, set once in the constructor and read through
 * getters. PaymentRepositoryImpl does not send this object as a body. Instead it unpacks the
 * getters into the query parameters of PaymentApi.verifyPurchase, whose names match these
 * serialized names.
 */
package com.taldavo.payment.model.verification;

import com.google.gson.annotations.SerializedName;

public class PaymentVerificationRequest {
    @com.google.gson.annotations.Expose
    @SerializedName("receiptString")
    private String receiptString;
    @com.google.gson.annotations.Expose
    @SerializedName("transaction")
    private String transaction;
    @com.google.gson.annotations.Expose
    @SerializedName("code")
    private String code;

    public PaymentVerificationRequest(String receiptString, String transaction, String code) {
        this.receiptString = receiptString;
        this.transaction = transaction;
        this.code = code;
    }

    public String getCode() {
        return code;
    }

    public String getReceiptString() {
        return receiptString;
    }

    public String getTransaction() {
        return transaction;
    }
}
