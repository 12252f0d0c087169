/*
 * Shows the web payment page for one package. onCreate opens a cancellable progress dialog, fills
 * the points or membership URL template with the package id and asks ApiClient for it. The reply
 * arrives as Credentials whose token is the page URL, which updateDataSet loads into a WebView.
 * The dialog is dismissed when the page finishes, when it fails to load, or when the request
 * fails.
 */
package com.taldavo.view.packages;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

import com.taldavo.AppCompatActivityBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.TokenStore;
import com.taldavo.data.auth.Credentials;

import java.util.HashMap;
import java.util.Map;

public class PaymentViewActivity extends AppCompatActivityBase implements DataCallback<Credentials> {
    private static final String TAG = PaymentViewActivity.class.getName();
    private ProgressDialog progressDialog;

    private void loadPaymentUrl(int selectedPackageId, boolean isMembership) {
        String url;
        if (isMembership) {
            // The id is formatted as text into the template; for example, id 7 fills the
            // placeholder with "7".
            url = String.format(getString(R.string.api_url_get_packages_url_membership), String.valueOf(selectedPackageId));
        } else {
            url = String.format(getString(R.string.api_url_get_packages_url), String.valueOf(selectedPackageId));
        }
        Log.d(TAG, "getPaymentUrl: " + url);
        ApiClient.getInstance(this).getPaymentPackageUrl(this, url, this);
    }

    public static Intent createIntent(Context context, int selectedPackageId, boolean isMembership) {
        Intent intent = new Intent(context, PaymentViewActivity.class);
        intent.putExtra("is_membership", isMembership);
        intent.putExtra("payment_id", selectedPackageId);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Shown before super.onCreate, and left up until the page finishes or fails; the user can
        // also cancel it with back.
        progressDialog = ProgressDialog.show(this, null,
                getString(R.string.page_load_progress_text));
        progressDialog.setCancelable(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_payment_view);

        // Defaults to 0 when the extra is missing.
        int selectedPackageId = getIntent().getIntExtra("payment_id", 0);
        boolean isMembership = getIntent().getBooleanExtra("is_membership", false);

        TextView title = (TextView) findViewById(R.id.title_view);

        if (isMembership) {
            title.setText(R.string.title_activity_payment_method_membership);
        } else {
            title.setText(R.string.title_activity_payment_method_points);
        }

        loadPaymentUrl(selectedPackageId, isMembership);
    }

    @Override
    public void updateDataSet(Credentials credentials) {
        WebView webView = (WebView) findViewById(R.id.webView);
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageStarted(WebView view, String url, Bitmap favicon) {
                super.onPageStarted(view, url, favicon);
            }

            @Override
            public void onPageFinished(WebView view, String url) {
                progressDialog.dismiss();
                super.onPageFinished(view, url);
            }

            @Override
            public void onReceivedError(WebView view, int errorCode,
                                        String description, String failingUrl) {
                progressDialog.dismiss();
                super.onReceivedError(view, errorCode, description, failingUrl);
            }
        });
        webView.getSettings().setJavaScriptEnabled(true);
        // For remembered credentials, the bearer token from TokenStore is sent as an Authorization
        // header. Here getToken on the credentials is the page URL, not the auth token.
        if (credentials.isRemembered()) {
            String bearerToken = "Bearer " + TokenStore.getInstance().getToken();
            Map<String, String> extraHeaders = new HashMap<>();
            extraHeaders.put("Authorization", bearerToken);
            // The extra headers apply to this first request only.
            webView.loadUrl(credentials.getToken(), extraHeaders);
        } else {
            webView.loadUrl(credentials.getToken());
        }
    }

    @Override
    public void failed(String message) {
        // Only the dialog is closed; the WebView stays empty.
        progressDialog.dismiss();
    }
}
