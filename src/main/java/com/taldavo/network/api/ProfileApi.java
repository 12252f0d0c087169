package com.taldavo.network.api;

import com.taldavo.model.profile.CountryInfo;
import com.taldavo.model.profile.EmptyModel;
import com.taldavo.model.profile.ResultResponse;
import com.taldavo.model.profile.StatusResponse;

import g.a.i_2;

import i.c0;
import i.y;

import java.util.Map;

import retrofit2.x.l;
import retrofit2.x.n;
import retrofit2.x.o;
import retrofit2.x.q;

public interface ProfileApi {
    
    @l("profile/gender/update")
    i_2<StatusResponse> updateGender(@q("gender") String gender);

    @l("profile/country/update")
    i_2<CountryInfo> updateCountry(@q("country") int country);

    /**
     * Slogan and zipcode updates reply with CountryInfo, the same type as the country update.
     */
    @l("profile/slogan/update")
    i_2<CountryInfo> updateSlogan(@q("slogan") String slogan);
    
    @l("membership/convert")
    i_2<ResultResponse> convertMembership();
    
    @l("profile/zipcode/update")
    i_2<CountryInfo> updateZipcode(@q("zipcode") String zipcode);
    
    /**
     * Sends the avatar together with every entry of map in a single call.
     */
    @retrofit2.x.i_2
    @l("user/verify")
    i_2<EmptyModel> verifyUser(@n y.c avatar, @o() Map<String, c0> map);
}
