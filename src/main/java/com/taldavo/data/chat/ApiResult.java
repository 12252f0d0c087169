/*
 * Gson target for responses that carry a success flag; Gson fills the field by reflection from the
 * "success" key.
 */
package com.taldavo.data.chat;

import com.google.gson.annotations.SerializedName;

/**
 * Simple API result wrapper holding a success flag.
 */
public class ApiResult {
    /**
     * Stays false when the key is missing from the JSON.
     */
    @SerializedName("success")
    private boolean success;

    /**
     * Returns the success flag from the JSON response.
     *
     * @return true if the API operation was successful
     */
    public boolean isSuccess() {
        return success;
    }
}
