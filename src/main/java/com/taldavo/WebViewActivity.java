/*
 * Displays a web page whose URL and heading come from string resource ids passed in the launching
 * intent. A progress dialog shows while the page loads and is dismissed when the page finishes,
 * when a load error occurs, or when the activity is destroyed. The page's links to tel:, http(s):
 * and mailto: are handed to other apps instead of loading inside the WebView.
 */
package com.taldavo;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.MailTo;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.TextView;

public class WebViewActivity extends AppCompatBackActivityBase {

    private static final String TAG = WebViewActivity.class.getName();

    private static final String ARG_TITLE_RESOURCE = "title_resource";
    private static final String ARG_URL_RESOURCE = "url_resource";

    private ProgressDialog dialog;


    /**
     * Takes resource ids rather than strings; onCreate resolves both ids with getString.
     */
    public static Intent getIntent(Context context, int urlResourceId, int titleResourceId) {
        Intent intent = new Intent(context, WebViewActivity.class);
        intent.putExtra(ARG_URL_RESOURCE, urlResourceId);
        intent.putExtra(ARG_TITLE_RESOURCE, titleResourceId);
        return intent;
    }


    protected void onCreate(Bundle savedInstanceState) {
        // The dialog is shown before setContentView so it covers the whole load; because it is
        // cancelable, the user can dismiss it early.
        dialog = ProgressDialog.show(WebViewActivity.this, null,
                getString(R.string.page_load_progress_text));
        dialog.setCancelable(true);
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_webview);
        // Content is loaded on every creation, also when restored from saved state, and only when
        // a title extra is present.
        {
            Intent intent = getIntent();
            // The title extra gates the whole load, so an intent without it leaves the heading and
            // the WebView empty.
            if (intent != null && intent.hasExtra(ARG_TITLE_RESOURCE)) {
                int titleId = intent.getIntExtra(ARG_TITLE_RESOURCE, -1);
                String title = this.getString(titleId);
                Log.i(TAG, "onCreate: title: " + title);
                TextView h1View = findViewById(R.id.title_view);
                h1View.setText(title);
                int urlId = intent.getIntExtra(ARG_URL_RESOURCE, -1);
                String url = this.getString(urlId);
                Log.i(TAG, "onCreate: url: " + url);
                WebView webView = findViewById(R.id.webView);
                // The client is set before loadUrl so that its callbacks dismiss the dialog for
                // this first load.
                webView.setWebViewClient(new myWebViewClient());
                webView.loadUrl(url);
            }
        }
    }

    @Override
    protected void onDestroy() {
        // Also dismisses the dialog when the activity closes before the page has finished loading.
        dialog.dismiss();
        super.onDestroy();
    }

    public class myWebViewClient extends WebViewClient {
        public void onPageFinished(WebView view, String url) {
            dialog.dismiss();
            super.onPageFinished(view, url);
        }

        public void onReceivedError(WebView view, int errorCode,
                                    String description, String failingUrl) {
            dialog.dismiss();
            super.onReceivedError(view, errorCode, description, failingUrl);
        }

        /**
         * Opens a chooser for a plain-text ACTION_SEND addressed only to the given recipient, with
         * an empty subject and body.
         */
        public void send_email(String to) {
            System.out.println("Email address::::" + to);
            Intent email = new Intent(android.content.Intent.ACTION_SEND);
            email.setType("text/plain");
            email.putExtra(android.content.Intent.EXTRA_EMAIL,
                    new String[]{to});
            email.putExtra(android.content.Intent.EXTRA_SUBJECT, "");
            email.putExtra(android.content.Intent.EXTRA_TEXT, "");
            WebViewActivity.this.getActivity().startActivity(
                    Intent.createChooser(email, "Send mail..."));
        }

        /**
         * Returning true keeps the WebView from loading the link itself; tel: opens the dialer,
         * http(s): opens an external viewer, and mailto: goes to send_email. Other schemes return
         * false so the WebView loads them, and after a caught exception true is still returned, so
         * the link goes nowhere.
         */
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            try {
                System.out.println("url called:::" + url);
                if (url.startsWith("tel:")) {
                    Intent intent = new Intent(Intent.ACTION_DIAL, Uri
                            .parse(url));
                    startActivity(intent);
                } else if (url.startsWith("http:")
                        || url.startsWith("https:")) {
                    Intent intent = new Intent(Intent.ACTION_VIEW, Uri
                            .parse(url));
                    startActivity(intent);
                } else if (url.startsWith("mailto:")) {
                    MailTo mt = MailTo.parse(url);
                    send_email(mt.getTo());
                } else
                    return false;
            } catch (Exception e) {
                e.printStackTrace();
            }
            return true;
        }
    }

}
