/*
 * Shows the privacy layout and wires its delete-account button to open AccountDeleteActivity. The
 * account is removed there, not here.
 */
package com.taldavo.view.settings;

import android.content.Intent;
import android.os.Bundle;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.view.account.AccountDeleteActivity;

/**
 * Privacy: what the app keeps, and the way to delete the account with all its data.
 */
public class PrivacyActivity extends AppCompatBackActivityBase {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_privacy);
        // No result is awaited, so this screen simply stays beneath the delete screen.
        findViewById(R.id.privacy_delete_account).setOnClickListener(v ->
                startActivity(new Intent(this, AccountDeleteActivity.class)));
    }
}
