package com.taldavo.ui.listener.callback;

public interface StringsCallback {
    /**
     * The three strings arrive together in one call, in an order each caller defines.
     */
    void onStrings(String str1, String str2, String str3);
}
