/*
 * Only shows the activity_license layout under the shared back-enabled base. All of the content
 * lives in that layout.
 */
package com.taldavo.view.settings;

import android.os.Bundle;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;

/**
 * The licences of the libraries the app uses.
 */
public class LicenseActivity extends AppCompatBackActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_license);
    }
}
