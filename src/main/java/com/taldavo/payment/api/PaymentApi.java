package com.taldavo.payment.api;

import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;

import g.a.i_2;

import retrofit2.x.d_2;
import retrofit2.x.l;
import retrofit2.x.p;
import retrofit2.x.q;

public interface PaymentApi {

    /**
     * Parameter names differ from the sent keys: receiptData goes out as "receiptString" and
     * signature as "transaction".
     */
    @l("packages/android/verify")
    i_2<PaymentVerificationResponse> verifyPurchase(@q("receiptString") String receiptData,
                                                    @q("transaction") String signature,
                                                    @q("code") String code);

    @d_2("packages/{id}/transactioncode")
    i_2<TransactionCodeResponse> getTransactionCode(@p("id") int id);
}
