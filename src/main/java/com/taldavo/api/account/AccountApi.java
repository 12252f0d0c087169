package com.taldavo.api.account;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;

import io.reactivex.Single;

public interface AccountApi {

    Single<ResultResponse> getAccountInfo();

    Single<CountryInfo> getRecordById(int recordId);

    Single<CountryInfo> fetchByToken(String token);

    Single<StatusResponse> checkStatus(String status);

    Single<CountryInfo> fetchByName(String name);

    Single<EmptyModel> submitFeedback(AnimatorRequest request);
}
