/*
 * Collects a support message and an optional reply address and sends both through ApiClient. On
 * success it replaces itself with the thank-you screen in contact mode. onCreate binds the two
 * fields and the send button. send checks the message before any request, and its callback decides
 * whether the screen moves on or stays open with a toast.
 */
package com.taldavo.view.settings;

import android.os.Bundle;
import android.text.TextUtils;
import android.widget.EditText;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;

/**
 * Contact form: a message to the support, with an optional e-mail address for the reply.
 */
public class ContactActivity extends AppCompatBackActivityBase {

    private EditText mailText;
    private EditText messageText;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contact);
        mailText = findViewById(R.id.contact_mail);
        messageText = findViewById(R.id.contact_message);
        findViewById(R.id.contact_send).setOnClickListener(v -> send());
    }

    /**
     * Only the message is required. Whitespace-only input is empty after trim, so it stops here
     * with a field error. An empty mail field is still sent, as an empty string.
     */
    private void send() {
        String message = messageText.getText().toString().trim();
        if (TextUtils.isEmpty(message)) {
            messageText.setError(getString(R.string.error_field_required));
            return;
        }
        ApiClient.getInstance(this).sendContact(this, mailText.getText().toString().trim(), message, new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean sent) {
                startActivity(ThankActivity.getIntent(ContactActivity.this, ThankActivity.THANK_MODE_CONTACT));
                // finish removes the filled form from the back stack, so going back from the
                // thank-you page does not return to it.
                finish();
            }

            @Override
            public void failed(String error) {
                // A failure keeps the form and its text so the user can try again. A null or empty
                // error text falls back to the generic contact-failed string.
                Toast.makeText(ContactActivity.this, TextUtils.isEmpty(error) ? getString(R.string.contact_failed) : error, Toast.LENGTH_LONG).show();
            }
        });
    }
}
