/*
 * Declares the account-profile calls as RxJava Singles, each emitting one server response or an
 * error; AccountApiImpl forwards every one of them to the ProfileApi network service.
 */
package com.taldavo.api.account;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;

import io.reactivex.Single;

public interface AccountApi {

    Single<ResultResponse> convertMembership();

    Single<CountryInfo> updateCountry(int country);

    Single<CountryInfo> updateZipcode(String zipcode);

    Single<StatusResponse> updateGender(String gender);

    Single<CountryInfo> updateSlogan(String slogan);

    Single<EmptyModel> verifyUser(AnimatorRequest request);
}
