package com.taldavo.data;

import android.net.NetworkInfo;

/**
 * A hosting screen receives an upload's progress, messages and end, and provides network info.
 */
public interface ScreenHost {
    void onUploadProgress(int phase, int value);
    void showMessage(String message);
    void onUploadFinished(boolean succeeded);
    NetworkInfo getNetworkInfo();
}
