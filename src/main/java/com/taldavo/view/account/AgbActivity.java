/*
 * Terms screen: it loads the policy page into a WebView and sends the acceptance when the button
 * is pressed. The activity itself is the API callback, so success and failure arrive in
 * updateDataSet and failed.
 */
package com.taldavo.view.account;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebView;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.MainActivity;
import com.taldavo.R;
import com.taldavo.account.AccountStore;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;

/**
 * Shows the terms that changed since the user accepted them; accepting records it at the server
 * and opens the main screen.
 */
public class AgbActivity extends AppCompatBackActivityBase implements DataCallback<Boolean> {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_agb);

        final WebView webView = findViewById(R.id.webView);
        webView.loadUrl(getString(R.string.info_link_policy));

        findViewById(R.id.accept_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // Disabled while the request runs, so a second tap cannot send a second
                // acceptance; failed enables it again.
                view.setEnabled(false);
                ApiClient.getInstance(AgbActivity.this).acceptTerms(AgbActivity.this, AgbActivity.this);
            }
        });
    }

    @Override
    public void updateDataSet(Boolean accepted) {
        // handleActive(true) runs before MainActivity starts, and finish closes this screen so the
        // terms are not left behind it.
        AccountStore.handleActive(true);
        startActivity(new Intent(this, MainActivity.class));
        finish();
    }

    @Override
    public void failed(String errorMessage) {
        findViewById(R.id.accept_button).setEnabled(true);
        Toast.makeText(this, errorMessage != null ? errorMessage : getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
    }
}
