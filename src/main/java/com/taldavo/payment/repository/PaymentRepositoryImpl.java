/*
 * Forwards each payment call to PaymentApi through the shared ApiClient, asking for the service
 * proxy anew on every call. It returns the Single unsubscribed, so no request starts until the
 * caller subscribes.
 */
package com.taldavo.payment.repository;

import com.taldavo.network.ApiClient;
import com.taldavo.payment.api.PaymentApi;
import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationRequest;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;

import io.reactivex.Single;

public class PaymentRepositoryImpl implements PaymentRepository {

    @Override
    public Single<TransactionCodeResponse> getTransactionCode(int packageId) {
        return ApiClient.getInstance()
                .createService(PaymentApi.class)
                .getTransactionCode(packageId);
    }

    @Override
    public Single<PaymentVerificationResponse> verifyPayment(PaymentVerificationRequest request) {
        // The request object is split into three query parameters in PaymentApi order.
        return ApiClient.getInstance()
                .createService(PaymentApi.class)
                .verifyPurchase(request.getReceiptString(), request.getTransaction(), request.getCode());
    }
}
