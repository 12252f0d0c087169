package com.taldavo.api.account;

import com.taldavo.model.profile.AnimatorRequest;
import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;
import com.taldavo.network.ApiClient;
import com.taldavo.network.api.ProfileApi;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.MediaType;
import okhttp3.MultipartBody;

import java.util.HashMap;
import java.util.Map;

public class AccountApiImpl implements AccountApi {

    @Override
    public Single<ResultResponse> getAccountInfo() {
        return ApiClient.getInstance().createService(ProfileApi.class).convertMembership();
    }

    @Override
    public Single<CountryInfo> getRecordById(int id) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateCountry(id);
    }

    @Override
    public Single<CountryInfo> fetchByToken(String token) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateZipcode(token);
    }

    @Override
    public Single<StatusResponse> checkStatus(String status) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateGender(status);
    }

    @Override
    public Single<CountryInfo> fetchByName(String name) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateSlogan(name);
    }

    private MultipartBody.Part buildImagePart(AnimatorRequest request) {
        RequestBody imageRequestBody = RequestBody.create(MediaType.parse("image/jpg"), request.getImage());
        return MultipartBody.Part.createFormData("image", request.getImage().getName(), imageRequestBody);
    }

    private Map<String, RequestBody> buildTextParts(AnimatorRequest request) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("reason", RequestBody.create(MediaType.parse("text/plain"), request.getReason()));
        map.put("skype", RequestBody.create(MediaType.parse("text/plain"), request.getSkype()));
        map.put("realname", RequestBody.create(MediaType.parse("text/plain"), request.getRealname()));
        return map;
    }

    @Override
    public Single<EmptyModel> submitFeedback(AnimatorRequest request) {
        MultipartBody.Part imageParts = buildImagePart(request);
        Map<String, RequestBody> textParts = buildTextParts(request);
        return ApiClient.getInstance().createService(ProfileApi.class).verifyUser(imageParts, textParts);
    }
}
