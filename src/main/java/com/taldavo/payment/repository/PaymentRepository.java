package com.taldavo.payment.repository;

import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationRequest;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;

import g.a.i_2;

/**
 * Payment backend calls; verifyPayment takes the request object rather than its three fields.
 */
public interface PaymentRepository {
    i_2<TransactionCodeResponse> getTransactionCode(int packageId);

    i_2<PaymentVerificationResponse> verifyPayment(PaymentVerificationRequest request);
}
