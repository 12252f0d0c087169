package com.taldavo.payment.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a0;
import androidx.lifecycle.t;

import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationRequest;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;
import com.taldavo.payment.repository.PaymentRepository;
import com.taldavo.payment.repository.PaymentRepositoryImpl;

/**
 * Results are handed to transactionCodeData or verificationData. Failures are only logged and
 * leave those holders untouched, so a failed call never replaces an earlier value.
 */
public class PaymentViewModel extends a0 {
    private PaymentRepository repository;
    private final g.a.m.a disposables = new g.a.m.a();
    private final t<TransactionCodeResponse> transactionCodeData = new t<>();
    private final t<PaymentVerificationResponse> verificationData = new t<>();

    public LiveData<TransactionCodeResponse> getTransactionCodeData() {
        return transactionCodeData;
    }

    public LiveData<PaymentVerificationResponse> getVerificationData() {
        return verificationData;
    }

    public void fetchTransactionCode(int packageId) {
        // The repository is created on first use and then reused by both fetch methods.
        if (repository == null) {
            repository = new PaymentRepositoryImpl();
        }
        g.a.p.a<TransactionCodeResponse> observer = new g.a.p.a<TransactionCodeResponse>() {
            @Override
            public void a(TransactionCodeResponse transactionCodeResponse) {
                transactionCodeData.a(transactionCodeResponse);
            }

            @Override
            public void a(Throwable t) {
                // getMessage() can be null, which is logged as the text "null".
                Log.i("Payment_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.getTransactionCode(packageId)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        // Every observer must be added here; one left out is not reached by disposables.d() in
        // b(). Each call adds another observer.
        disposables.c(observer);
    }

    @Override
    protected void b() {
        super.b();
        disposables.d();
    }

    public void verifyPayment(PaymentVerificationRequest request) {
        if (repository == null) {
            repository = new PaymentRepositoryImpl();
        }
        g.a.p.a<PaymentVerificationResponse> observer = new g.a.p.a<PaymentVerificationResponse>() {
            @Override
            public void a(PaymentVerificationResponse paymentVerificationResponse) {
                verificationData.a(paymentVerificationResponse);
            }

            @Override
            public void a(Throwable t) {
                Log.i("Payment_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.verifyPayment(request)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);
    }
}
