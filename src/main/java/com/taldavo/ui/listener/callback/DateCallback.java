/*
 * Callback interface that delivers a single Date through onDate.
 */
package com.taldavo.ui.listener.callback;

import java.util.Date;

public interface DateCallback {
    void onDate(Date date);
}
