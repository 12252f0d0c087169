/*
 * Holds a token string and a remember flag, both set once by the constructor and read back through
 * getters.
 */
package com.taldavo.data.auth;

public class Credentials {
    private String token;
    private boolean remembered;

    public Credentials(String token, boolean remember) {

        this.token = token;
        this.remembered = remember;
    }

    public String getToken() {
        return token;
    }

    public boolean isRemembered() {
        return remembered;
    }
}
