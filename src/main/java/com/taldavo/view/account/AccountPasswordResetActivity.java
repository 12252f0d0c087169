/*
 * Sends a password-reset request for an entered email address. The activity is itself the
 * DataCallback passed to ApiClient.resetPassword. failed restores the form and shows an error
 * toast. updateDataSet hides the spinner, opens ThankActivity in password-reset mode and closes
 * this screen. The button is debounced, and only an email that passes the same checks as the login
 * screen reaches the server.
 */
package com.taldavo.view.account;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.util.AppUtils;

public class AccountPasswordResetActivity extends AppCompatBackActivityBase implements DataCallback<Boolean> {

    private EditText emailField;
    private View formView;
    private View progressView;


    private void attemptReset() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Reset errors.
        emailField.setError(null);

        // Store values at the time of the reset attempt.
        String email = emailField.getText().toString();

        boolean cancel = false;
        View focusView = null;

        // Check for a valid email address.
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
            cancel = true;
        } else if (!AppUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
            cancel = true;
        }

        if (cancel) {
            // There was an error; don't attempt the reset and focus the
            // form field with an error.
            focusView.requestFocus();
        } else {
            // The progress view is shown right after the request starts; a callback to this
            // activity is what hides it again.
            ApiClient.getInstance(this).resetPassword(this, email, this);

            // Show a progress spinner while the password reset request runs.
            showProgress(true);
        }
    }

    /**
     * Shows the progress UI and hides the reset form.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    public void failed(String error) {
        showProgress(false);
        Toast.makeText(this, R.string.forgot_password_error, Toast.LENGTH_LONG).show();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_password_reset);

        emailField = findViewById(R.id.email);

        View resetPasswordButton = findViewById(R.id.password_reset_button);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {

            private long lastClickTime;

            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted one are dropped, so one press cannot
                // send two reset requests.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                attemptReset();
            }
        });

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
    }

    @Override
    public void updateDataSet(Boolean succeeded) {
        showProgress(false);
        startActivity(ThankActivity.getIntent(this, ThankActivity.THANK_MODE_PASSWORD_RESET));
        finish();
    }
}
