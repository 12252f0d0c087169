/*
 * Gson model of a verification reply holding success and error flags; with no getters, toString is
 * the only read path, and absent keys leave a flag false.
 */
package com.taldavo.payment.model.verification;

import com.google.gson.annotations.SerializedName;

public class PaymentVerificationResponse {
    @com.google.gson.annotations.Expose
    @SerializedName("success")
    private boolean success;
    @com.google.gson.annotations.Expose
    @SerializedName("error")
    private boolean error;


    @Override
    public String toString() {
        return "PaymentVerificationResponseModel{" +
                "success=" + success +
                ", error=" + error +
                "}";
    }
}
