/*
 * Runs the two payment requests for the UI and publishes each reply through LiveData.
 * fetchTransactionCode and verifyPayment share one pattern: create the repository on first use,
 * subscribe on the io scheduler, deliver on the main thread, and store the result with setValue.
 * Every observer goes into one CompositeDisposable that onCleared disposes, so replies arriving
 * after the view model is cleared are dropped.
 */
package com.taldavo.payment.viewmodel;

import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.taldavo.payment.model.transaction.TransactionCodeResponse;
import com.taldavo.payment.model.verification.PaymentVerificationRequest;
import com.taldavo.payment.model.verification.PaymentVerificationResponse;
import com.taldavo.payment.repository.PaymentRepository;
import com.taldavo.payment.repository.PaymentRepositoryImpl;

public class PaymentViewModel extends ViewModel {
    /**
     * Created lazily by whichever request method runs first, and kept for later calls.
     */
    private PaymentRepository repository;
    private final io.reactivex.disposables.CompositeDisposable disposables = new io.reactivex.disposables.CompositeDisposable();
    /**
     * Holds only the most recent transaction code; a new success replaces the previous value.
     */
    private final MutableLiveData<TransactionCodeResponse> transactionCodeData = new MutableLiveData<>();
    private final MutableLiveData<PaymentVerificationResponse> verificationData = new MutableLiveData<>();

    public LiveData<TransactionCodeResponse> getTransactionCodeData() {
        return transactionCodeData;
    }

    public LiveData<PaymentVerificationResponse> getVerificationData() {
        return verificationData;
    }

    public void fetchTransactionCode(int packageId) {
        if (repository == null) {
            repository = new PaymentRepositoryImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<TransactionCodeResponse> observer = new io.reactivex.observers.DisposableSingleObserver<TransactionCodeResponse>() {
            @Override
            public void onSuccess(TransactionCodeResponse transactionCodeResponse) {
                // setValue is legal here because observeOn moved delivery to the main thread;
                // called from the io thread it would throw.
                transactionCodeData.setValue(transactionCodeResponse);
            }

            @Override
            public void onError(Throwable t) {
                // Failures are only logged; transactionCodeData keeps its old value and observers
                // are not notified.
                Log.i("Payment_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.getTransactionCode(packageId)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        // Every observer must be added here; one left out is not reached by disposables.dispose() in
        // onCleared(). Each call adds another observer.
        disposables.add(observer);
    }

    @Override
    protected void onCleared() {
        super.onCleared();
        // After dispose, the composite also disposes anything added later, so a request started
        // after clearing gets no callbacks.
        disposables.dispose();
    }

    public void verifyPayment(PaymentVerificationRequest request) {
        if (repository == null) {
            repository = new PaymentRepositoryImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<PaymentVerificationResponse> observer = new io.reactivex.observers.DisposableSingleObserver<PaymentVerificationResponse>() {
            @Override
            public void onSuccess(PaymentVerificationResponse paymentVerificationResponse) {
                verificationData.setValue(paymentVerificationResponse);
            }

            @Override
            public void onError(Throwable t) {
                // As with the transaction code, a failed verification only logs, and
                // verificationData is left as it was.
                Log.i("Payment_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.verifyPayment(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }
}
