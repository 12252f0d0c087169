package com.taldavo.api.account;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;
import com.taldavo.network.ApiClient;
import com.taldavo.network.api.ProfileApi;

import g.a.i_2;

import i.c0;
import i.x;
import i.y;

import java.util.HashMap;
import java.util.Map;

public class AccountApiImpl implements AccountApi {

    @Override
    public i_2<ResultResponse> getAccountInfo() {
        return ApiClient.getInstance().createService(ProfileApi.class).convertMembership();
    }

    @Override
    public i_2<CountryInfo> getRecordById(int id) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateCountry(id);
    }

    @Override
    public i_2<CountryInfo> fetchByToken(String token) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateZipcode(token);
    }

    @Override
    public i_2<StatusResponse> checkStatus(String status) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateGender(status);
    }

    @Override
    public i_2<CountryInfo> fetchByName(String name) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateSlogan(name);
    }

    private y.c buildImagePart(AnimatorRequest request) {
        c0 imageRequestBody = c0.a(request.getImage(), x.c("image/jpg"));
        return y.c.a("image", request.getImage().getName(), imageRequestBody);
    }

    private Map<String, c0> buildTextParts(AnimatorRequest request) {
        Map<String, c0> map = new HashMap<>();
        map.put("reason", c0.a(request.getReason(), x.c("text/plain")));
        map.put("skype", c0.a(request.getSkype(), x.c("text/plain")));
        map.put("realname", c0.a(request.getRealname(), x.c("text/plain")));
        return map;
    }

    @Override
    public i_2<EmptyModel> submitFeedback(AnimatorRequest request) {
        y.c imageParts = buildImagePart(request);
        Map<String, c0> textParts = buildTextParts(request);
        return ApiClient.getInstance().createService(ProfileApi.class).verifyUser(imageParts, textParts);
    }
}
