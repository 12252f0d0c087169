package com.taldavo.data;

import android.net.NetworkInfo;

/**
 * A hosting screen provides bounds, messages, loading state and network info.
 */
public interface ScreenHost {
    void setBounds(int width, int height);
    void showMessage(String message);
    void setLoading(boolean isLoading);
    NetworkInfo getNetworkInfo();
}
