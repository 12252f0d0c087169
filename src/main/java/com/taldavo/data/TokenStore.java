/*
 * Lazily created singleton that keeps the current JWT. getToken turns it into a string, or "" when
 * none is set, and RequestHeaders checks that before adding the Authorization header.
 */
package com.taldavo.data;

import com.taldavo.api.SocketClient;

/**
 * Stores the decoded token which is used later in the requests as Bearer Header
 */
public class TokenStore {
    private com.auth0.android.jwt.JWT token;

    private static TokenStore instance;

    private TokenStore() {
    }

    public static TokenStore getInstance() {
        if (instance == null) {
            instance = new TokenStore();
        }
        return  instance;
    }

    public void clearToken() {
        this.token = null;
    }

    public String getToken() {
        if (this.token == null) {
            return "";
        }

        return this.token.toString();
    }

    public void setToken(com.auth0.android.jwt.JWT token) {
        this.token = token;
        // Every new token makes the socket client reconnect; clearToken does not trigger this.
        SocketClient.getInstance().reconnect();
    }
}
