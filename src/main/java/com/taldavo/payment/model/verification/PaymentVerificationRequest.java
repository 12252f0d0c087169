package com.taldavo.payment.model.verification;

import com.google.gson.u.c;

public class PaymentVerificationRequest {
    @com.google.gson.u.a
    @c("receiptString")
    private String receiptString;
    @com.google.gson.u.a
    @c("transaction")
    private String transaction;
    @com.google.gson.u.a
    @c("code")
    private String code;

    /**
     * Argument order is receipt, transaction, code, matching verifyPurchase; values are stored as
     * given, with no null or empty check.
     */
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
