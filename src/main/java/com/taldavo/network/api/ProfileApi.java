/*
 * Declares the Retrofit endpoints for profile changes, membership conversion and user
 * verification. The gender, country, slogan and zipcode updates are POSTs that carry their single
 * value as a URL query parameter rather than a body, so a country of 5 becomes
 * profile/country/update?country=5.
 */
package com.taldavo.network.api;

import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;

import io.reactivex.Single;

import okhttp3.RequestBody;
import okhttp3.MultipartBody;

import java.util.Map;

import retrofit2.http.POST;
import retrofit2.http.Part;
import retrofit2.http.PartMap;
import retrofit2.http.Query;

public interface ProfileApi {
    
    @POST("profile/gender/update")
    Single<StatusResponse> updateGender(@Query("gender") String gender);

    @POST("profile/country/update")
    Single<CountryInfo> updateCountry(@Query("country") int country);

    @POST("profile/slogan/update")
    Single<CountryInfo> updateSlogan(@Query("slogan") String slogan);
    
    @POST("membership/convert")
    Single<ResultResponse> convertMembership();
    
    @POST("profile/zipcode/update")
    Single<CountryInfo> updateZipcode(@Query("zipcode") String zipcode);
    
    /**
     * Multipart: the avatar is sent as one prebuilt part, and each map entry is sent as a further
     * part named by its key.
     */
    @retrofit2.http.Multipart
    @POST("user/verify")
    Single<EmptyModel> verifyUser(@Part MultipartBody.Part avatar, @PartMap() Map<String, RequestBody> map);
}
