/*
 * Keeps the HTTP headers for API calls in one static map. The constructor runs once, through
 * getInstance, and adds Accept plus an app version header.
 */
package com.taldavo.data;

import java.util.HashMap;

/**
 * This class is for storing the values which are sent as headers when API endpoint is called
 */
public class RequestHeaders {
    private static RequestHeaders instance;
    private static HashMap<String, String> headers = new HashMap<>();

    private RequestHeaders() {
        headers.put("Accept", "application/json");
        headers.put("HEIMLICHAPPVERSION", "2.2.132");
    }

    public static RequestHeaders getInstance() {
        if (instance == null) {
            instance = new RequestHeaders();
        }
        return instance;
    }

    public HashMap<String, String> getHeaders() {
        if (!TokenStore.getInstance().getToken().equals("")) {
            // Adds or overwrites "Authorization: Bearer <token>" whenever TokenStore holds a
            // non-empty token. The map itself is returned, so callers see later changes to it.
            headers.put(
                    "Authorization",
                    String.format("Bearer %s", TokenStore.getInstance().getToken()));
        }
        return headers;
    }

    public void clearAuthorization() {
        headers.remove("Authorization");
    }
}
