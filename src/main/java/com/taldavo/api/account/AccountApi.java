package com.taldavo.api.account;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;

import g.a.i_2;

public interface AccountApi {

    i_2<ResultResponse> getAccountInfo();

    i_2<CountryInfo> getRecordById(int recordId);

    i_2<CountryInfo> fetchByToken(String token);

    i_2<StatusResponse> checkStatus(String status);

    i_2<CountryInfo> fetchByName(String name);

    i_2<EmptyModel> submitFeedback(AnimatorRequest request);
}
