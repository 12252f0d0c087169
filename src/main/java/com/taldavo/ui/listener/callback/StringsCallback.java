package com.taldavo.ui.listener.callback;

public interface StringsCallback {
    /**
     * The three strings of the real animator form arrive together in one call.
     */
    void onStrings(String name, String skype, String reason);
}
