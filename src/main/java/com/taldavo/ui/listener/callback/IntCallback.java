/*
 * Callback interface delivering one int through its single method onValue.
 */
package com.taldavo.ui.listener.callback;

public interface IntCallback {
    void onValue(int value);
}
