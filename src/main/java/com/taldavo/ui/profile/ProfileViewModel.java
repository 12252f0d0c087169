/*
 * Each public update method follows one sequence: create the AccountApi implementation if none
 * exists, build a DisposableSingleObserver, subscribe on the io scheduler and observe on the main
 * thread. On success it puts the reply into that method's LiveData. Errors are only logged under
 * the Profile_View_Model tag, so a failed call leaves its LiveData untouched and observers hear
 * nothing. validateProfile is a pure check on an AnimatorRequest and makes no call. The
 * CompositeDisposable is built in the constructor and disposed in onCleared.
 */
package com.taldavo.ui.profile;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.ViewModel;
import androidx.lifecycle.MutableLiveData;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;
import com.taldavo.api.account.AccountApi;
import com.taldavo.api.account.AccountApiImpl;

/**
 * Sends profile updates through AccountApi and holds each reply in its own LiveData.
 */
public class ProfileViewModel extends ViewModel {
    /**
     * Shared by all six update methods and created on first use, so a view model that never sends
     * a request never builds one.
     */
    private AccountApi repository;
    /**
     * Assigned in the constructor rather than at the declaration; being final, it cannot be
     * replaced after dispose.
     */
    private final io.reactivex.disposables.CompositeDisposable disposables;
    /**
     * Country, zipcode and slogan replies share the CountryInfo type but get separate LiveData, so
     * a slogan reply never reaches a country observer.
     */
    private final MutableLiveData<CountryInfo> countryData = new MutableLiveData<>();
    private final MutableLiveData<CountryInfo> zipcodeData = new MutableLiveData<>();
    private final MutableLiveData<CountryInfo> sloganData = new MutableLiveData<>();
    /**
     * Receives the verification reply; an EmptyModel success is the only signal observers get that
     * verification finished.
     */
    private final MutableLiveData<EmptyModel> verifyUserData = new MutableLiveData<>();
    private final MutableLiveData<ResultResponse> membershipData = new MutableLiveData<>();
    /**
     * genderData is the only holder of StatusResponse, and getGenderData exposes it read-only.
     */
    private final MutableLiveData<StatusResponse> genderData = new MutableLiveData<>();

    public LiveData<CountryInfo> getSloganData() {
        return sloganData;
    }

    public LiveData<EmptyModel> getVerifyUserData() {
        return verifyUserData;
    }

    public LiveData<CountryInfo> getZipcodeData() {
        return zipcodeData;
    }

    /**
     * The id is passed unchanged to updateCountry; the reply goes to countryData.
     */
    public void updateCountry(int id) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<CountryInfo> observer = new io.reactivex.observers.DisposableSingleObserver<CountryInfo>() {
            @Override
            public void onSuccess(CountryInfo countryInfo) {
                // Main-thread delivery from observeOn is what allows setValue here; from the io
                // thread it would throw.
                countryData.setValue(countryInfo);
            }

            @Override
            public void onError(Throwable t) {
                // Only logged: countryData keeps its previous value, so observers get no signal of
                // the failure.
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.updateCountry(id)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        // Each observer joins disposables so disposables.dispose() in onCleared() reaches it; every call adds
        // another one.
        disposables.add(observer);
    }

    public void verifyUser(AnimatorRequest request) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<EmptyModel> observer = new io.reactivex.observers.DisposableSingleObserver<EmptyModel>() {
            @Override
            public void onSuccess(EmptyModel response) {
                verifyUserData.setValue(response);
            }

            @Override
            public void onError(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        // The whole request is passed to repository.verifyUser unchanged; validateProfile is not
        // invoked here, so the request is sent whether or not it passes that check.
        repository.verifyUser(request)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }

    public void updateSlogan(String slogan) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<CountryInfo> observer = new io.reactivex.observers.DisposableSingleObserver<CountryInfo>() {
            @Override
            public void onSuccess(CountryInfo countryInfo) {
                // Writes to sloganData, not countryData, even though the reply type is the same
                // CountryInfo.
                sloganData.setValue(countryInfo);
            }

            @Override
            public void onError(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.updateSlogan(slogan)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }

    public void updateZipcode(String zipcode) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<CountryInfo> observer = new io.reactivex.observers.DisposableSingleObserver<CountryInfo>() {
            @Override
            public void onSuccess(CountryInfo countryInfo) {
                // Writes to zipcodeData; the zipcode is forwarded unchanged, with no format check
                // in this class.
                zipcodeData.setValue(countryInfo);
            }

            @Override
            public void onError(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.updateZipcode(zipcode)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }

    public LiveData<ResultResponse> getMembershipData() {
        return membershipData;
    }

    public LiveData<CountryInfo> getCountryData() {
        return countryData;
    }

    /**
     * Only initialises disposables; repository stays null until the first update call.
     */
    public ProfileViewModel() {
        disposables = new io.reactivex.disposables.CompositeDisposable();
    }

    /**
     * Returns true only when the first, second and third values are all non-empty and the data is
     * non-null. TextUtils.isEmpty counts both null and the empty string as empty, but not
     * whitespace. So the values a, b and a single space with data present pass, while a, empty, c
     * fails. The request itself must be non-null, since its getters are called directly.
     */
    public boolean validateProfile(AnimatorRequest request) {
        return !TextUtils.isEmpty(request.getFirstValue())
                && !TextUtils.isEmpty(request.getSecondValue())
                && !TextUtils.isEmpty(request.getThirdValue())
                && request.getData() != null;
    }

    public void updateGender(String gender) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<StatusResponse> observer = new io.reactivex.observers.DisposableSingleObserver<StatusResponse>() {
            @Override
            public void onSuccess(StatusResponse statusResponse) {
                genderData.setValue(statusResponse);
            }

            @Override
            public void onError(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        // The gender string goes to updateGender unchanged, and the reply lands in genderData.
        repository.updateGender(gender)
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }

    /**
     * Takes no input; convertMembership is called without arguments and its reply goes to
     * membershipData.
     */
    public void convertMembership() {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        io.reactivex.observers.DisposableSingleObserver<ResultResponse> observer = new io.reactivex.observers.DisposableSingleObserver<ResultResponse>() {
            @Override
            public void onSuccess(ResultResponse paymentVerificationResponse) {
                membershipData.setValue(paymentVerificationResponse);
            }

            @Override
            public void onError(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        // No arguments are needed, so repeated calls each send a separate conversion request with
        // its own observer.
        repository.convertMembership()
                .subscribeOn(io.reactivex.schedulers.Schedulers.io())
                .observeOn(io.reactivex.android.schedulers.AndroidSchedulers.mainThread())
                .subscribeWith(observer);
        disposables.add(observer);
    }

    public LiveData<StatusResponse> getGenderData() {
        return genderData;
    }

    /**
     * super.onCleared() runs first, then disposables.dispose() reaches every observer added by the update
     * methods.
     */
    @Override
    protected void onCleared() {
        super.onCleared();
        // Once disposed, the composite disposes any observer added later at once, so an update
        // method called after clearing never delivers.
        disposables.dispose();
    }
}
