/*
 * Gson fills succeeded from the JSON key success; if the key is absent, it stays false.
 */
package com.taldavo.data.post;

import com.google.gson.annotations.SerializedName;

public class SuccessResponse {
    @SerializedName("success")
    private boolean succeeded;
    public boolean isSucceeded() { return succeeded; }
}
