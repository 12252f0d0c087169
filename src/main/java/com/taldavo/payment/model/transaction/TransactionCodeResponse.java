package com.taldavo.payment.model.transaction;

import com.google.gson.u.c;

/**
 * Read from the snake_case key "transaction_code"; null when that key is absent.
 */
public class TransactionCodeResponse {
    @com.google.gson.u.a
    @c("transaction_code")
    private String transactionCode;

    public String getTransactionCode() {
        return transactionCode;
    }
}
