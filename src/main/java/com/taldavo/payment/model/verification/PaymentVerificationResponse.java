package com.taldavo.payment.model.verification;

import com.google.gson.u.c;

/**
 * success and error are separate flags, each false when its key is missing; only toString exposes
 * them.
 */
public class PaymentVerificationResponse {
    @com.google.gson.u.a
    @c("success")
    private boolean success;
    @com.google.gson.u.a
    @c("error")
    private boolean error;


    @Override
    public String toString() {
        return "PaymentVerificationResponseModel{" +
                "success=" + success +
                ", error=" + error +
                "}";
    }
}
