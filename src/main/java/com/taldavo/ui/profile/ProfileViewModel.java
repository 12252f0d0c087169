package com.taldavo.ui.profile;

import android.text.TextUtils;
import android.util.Log;

import androidx.lifecycle.LiveData;
import androidx.lifecycle.a0;
import androidx.lifecycle.t;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;
import com.taldavo.api.account.AccountApi;
import com.taldavo.api.account.AccountApiImpl;

/**
 * Sends profile updates through AccountApi and holds each reply in its own LiveData. Method names
 * differ from the repository calls they use: updateSlogan calls fetchByName, updateZipcode calls
 * fetchByToken, updateGender calls checkStatus.
 */
public class ProfileViewModel extends a0 {
    private AccountApi repository;
    private final g.a.m.a disposables;
    private final t<CountryInfo> countryData = new t<>();
    private final t<CountryInfo> zipcodeData = new t<>();
    private final t<CountryInfo> sloganData = new t<>();
    private final t<EmptyModel> verifyUserData = new t<>();
    private final t<ResultResponse> membershipData = new t<>();
    private final t<StatusResponse> genderData = new t<>();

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
     * The id is passed unchanged to getRecordById; the reply goes to countryData.
     */
    public void updateCountry(int id) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        g.a.p.a<CountryInfo> observer = new g.a.p.a<CountryInfo>() {
            @Override
            public void a(CountryInfo countryInfo) {
                countryData.a(countryInfo);
            }

            @Override
            public void a(Throwable t) {
                // On failure only a log line is written; countryData keeps its previous value, or
                // stays empty.
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.getRecordById(id)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        // Each observer joins disposables so disposables.d() in b() reaches it; every call adds
        // another one.
        disposables.c(observer);
    }

    /**
     * validateProfile is not called here; run it before verifyUser when the fields must be
     * checked.
     */
    public void verifyUser(AnimatorRequest request) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        g.a.p.a<EmptyModel> observer = new g.a.p.a<EmptyModel>() {
            @Override
            public void a(EmptyModel response) {
                verifyUserData.a(response);
            }

            @Override
            public void a(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.submitFeedback(request)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);
    }

    public void updateSlogan(String slogan) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        g.a.p.a<CountryInfo> observer = new g.a.p.a<CountryInfo>() {
            @Override
            public void a(CountryInfo countryInfo) {
                sloganData.a(countryInfo);
            }

            @Override
            public void a(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.fetchByName(slogan)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);
    }

    public void updateZipcode(String zipcode) {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        g.a.p.a<CountryInfo> observer = new g.a.p.a<CountryInfo>() {
            @Override
            public void a(CountryInfo countryInfo) {
                zipcodeData.a(countryInfo);
            }

            @Override
            public void a(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.fetchByToken(zipcode)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);
    }

    public LiveData<ResultResponse> getMembershipData() {
        return membershipData;
    }

    public LiveData<CountryInfo> getCountryData() {
        return countryData;
    }

    /**
     * disposables is final and must be assigned exactly once, here in the constructor.
     */
    public ProfileViewModel() {
        new t<>();
        disposables = new g.a.m.a();
    }

    /**
     * Needs all three values non-empty (null counts as empty) and getData() non-null; a null
     * request throws NullPointerException.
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
        g.a.p.a<StatusResponse> observer = new g.a.p.a<StatusResponse>() {
            @Override
            public void a(StatusResponse countryInfo) {
                genderData.a(countryInfo);
            }

            @Override
            public void a(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.checkStatus(gender)
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);
    }

    /**
     * Takes no input; getAccountInfo is called without arguments and its reply goes to
     * membershipData.
     */
    public void convertMembership() {
        if (repository == null) {
            repository = new AccountApiImpl();
        }
        g.a.p.a<ResultResponse> observer = new g.a.p.a<ResultResponse>() {
            @Override
            public void a(ResultResponse paymentVerificationResponse) {
                membershipData.a(paymentVerificationResponse);
            }

            @Override
            public void a(Throwable t) {
                Log.i("Profile_View_Model", "onError: " + t.getMessage());
            }
        };
        repository.getAccountInfo()
                .b(g.a.r.a.a())
                .a(g.a.l.b.a.a())
                .c(observer);
        disposables.c(observer);
    }

    public LiveData<StatusResponse> getGenderData() {
        return genderData;
    }

    /**
     * super.b() runs first, then disposables.d() reaches every observer added by the update
     * methods.
     */
    @Override
    protected void b() {
        super.b();
        disposables.d();
    }
}
