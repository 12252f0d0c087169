/*
 * Declares payment endpoints: a purchase-verification POST taking three query parameters, and a
 * GET returning the transaction code for a package id.
 */
package com.taldavo.payment.api;

import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;

import io.reactivex.Single;

import retrofit2.http.GET;
import retrofit2.http.POST;
import retrofit2.http.Path;
import retrofit2.http.Query;

public interface PaymentApi {

    /**
     * The signature argument travels under the query name transaction, and receiptData under
     * receiptString.
     */
    @POST("packages/android/verify")
    Single<PaymentVerificationResponse> verifyPurchase(@Query("receiptString") String receiptData,
                                                    @Query("transaction") String signature,
                                                    @Query("code") String code);

    @GET("packages/{id}/transactioncode")
    Single<TransactionCodeResponse> getTransactionCode(@Path("id") int id);
}
