/*
 * Abstracts the two payment calls as RxJava Singles, so the view model depends on this interface
 * and PaymentRepositoryImpl supplies the network version.
 */
package com.taldavo.payment.repository;

import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationRequest;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;

import io.reactivex.Single;

public interface PaymentRepository {
    Single<TransactionCodeResponse> getTransactionCode(int packageId);

    Single<PaymentVerificationResponse> verifyPayment(PaymentVerificationRequest request);
}
