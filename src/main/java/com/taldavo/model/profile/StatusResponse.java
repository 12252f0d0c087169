/*
 * Gson reads the JSON key success into succeeded; a missing key leaves it false.
 */
package com.taldavo.model.profile;

import com.google.gson.annotations.SerializedName;

public class StatusResponse {
    @SerializedName("success")
    private boolean succeeded;
    public boolean isSucceeded() { return succeeded; }
}
