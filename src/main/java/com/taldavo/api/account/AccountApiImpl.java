/*
 * Implements AccountApi by sending each call to a ProfileApi service. The service is obtained from
 * the ApiClient singleton on every call, so this class keeps no state of its own. The simple
 * updates pass their argument straight through. verifyUser first turns the AnimatorRequest into a
 * multipart image part and a map of text parts, then sends both in one request.
 */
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
    public Single<ResultResponse> convertMembership() {
        return ApiClient.getInstance().createService(ProfileApi.class).convertMembership();
    }

    @Override
    public Single<CountryInfo> updateCountry(int country) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateCountry(country);
    }

    @Override
    public Single<CountryInfo> updateZipcode(String zipcode) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateZipcode(zipcode);
    }

    @Override
    public Single<StatusResponse> updateGender(String gender) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateGender(gender);
    }

    @Override
    public Single<CountryInfo> updateSlogan(String slogan) {
        return ApiClient.getInstance().createService(ProfileApi.class).updateSlogan(slogan);
    }

    /**
     * Wraps the request's image file as the form field "image", using the file's own name as the
     * upload name and image/jpg as the content type.
     */
    private MultipartBody.Part buildImagePart(AnimatorRequest request) {
        RequestBody imageRequestBody = RequestBody.create(MediaType.parse("image/jpg"), request.getImage());
        return MultipartBody.Part.createFormData("image", request.getImage().getName(), imageRequestBody);
    }

    /**
     * Builds the reason, skype and realname form fields as plain-text bodies keyed by their field
     * names, to be sent beside the image part.
     */
    private Map<String, RequestBody> buildTextParts(AnimatorRequest request) {
        Map<String, RequestBody> map = new HashMap<>();
        map.put("reason", RequestBody.create(MediaType.parse("text/plain"), request.getReason()));
        map.put("skype", RequestBody.create(MediaType.parse("text/plain"), request.getSkype()));
        map.put("realname", RequestBody.create(MediaType.parse("text/plain"), request.getRealname()));
        return map;
    }

    @Override
    public Single<EmptyModel> verifyUser(AnimatorRequest request) {
        // Both parts are built before the service call, so a problem with the request data is
        // thrown from this method rather than emitted through the returned Single.
        MultipartBody.Part imageParts = buildImagePart(request);
        Map<String, RequestBody> textParts = buildTextParts(request);
        return ApiClient.getInstance().createService(ProfileApi.class).verifyUser(imageParts, textParts);
    }
}
