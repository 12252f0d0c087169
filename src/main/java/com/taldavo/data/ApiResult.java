/*
 * Immutable outcome of an API call: ok() gives success with a null message, and failure(msg) gives
 * no success with that message.
 */
package com.taldavo.data;

public class ApiResult {
    public final boolean success;
    public final String errorMessage;

    private ApiResult(boolean success, String errorMessage) {
        this.success = success;
        this.errorMessage = errorMessage;
    }

    public static ApiResult ok() {
        return new ApiResult(true, null);
    }

    public static ApiResult failure(String errorMessage) {
        return new ApiResult(false, errorMessage);
    }
}
