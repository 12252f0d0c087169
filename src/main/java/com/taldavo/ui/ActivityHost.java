package com.taldavo.ui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;

/**
 * A component that provides a context and can start activities for a result.
 */
public interface ActivityHost {
    Context getContext();

    void startActivityForResult(Intent intent, int requestCode);

    PackageManager getPackageManager();
}
