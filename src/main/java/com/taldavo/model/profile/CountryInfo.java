/*
 * Gson maps the JSON key slogan to tagline and country to countryCode; missing keys leave null and
 * 0.
 */
package com.taldavo.model.profile;

import com.google.gson.annotations.SerializedName;

public class CountryInfo {
    @SerializedName("slogan")
    private String tagline;
    @SerializedName("country")
    private int countryCode;

    public int getCountryCode() {
        return countryCode;
    }

    public String getTagline() {
        return tagline;
    }
}
