/*
 * Signs the user in with email and password. attemptLogin validates both fields, hashes the
 * password with md5 over the text plus a fixed suffix, and calls ApiClient.authorize. A successful
 * profile is applied to UserSession and written, with the email and hash, into the NativeStorage
 * preferences. The screen then returns RESULT_OK, finishes and triggers a settings load. The Done
 * key, the debounced sign-in button and the reset-password button are wired in onCreate;
 * showProgress swaps the form and spinner during the request.
 */
package com.taldavo.view.account;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.account.UserProfile;
import com.taldavo.util.AppUtils;

public class AccountLoginActivity extends AppCompatBackActivityBase {

    private EditText emailField;
    private EditText passwordField;

    private View loginForm;
    private View progressView;

    /**
     * Passes no callback, so this screen does not react to the settings result.
     */
    private void loadSettings() {
        ApiClient.getInstance(this).loadSettings(this, null);
    }

    private void attemptLogin() {
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);
        // Reset errors.
        emailField.setError(null);
        passwordField.setError(null);

        // Store values at the time of the login attempt.
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        View focusView = null;
        boolean cancel = false;

        // Password is checked before email, and each failure overwrites focusView, so when both
        // are invalid the email field receives focus. For example, an empty email and an invalid
        // password show two errors and focus lands on email.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
            cancel = true;
        } else if (!AppUtils.isValidPassword(password)) {
            passwordField.setError(String.format(getString(R.string.error_invalid_password), 6));
            focusView = passwordField;
            cancel = true;
        }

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
            // There was an error; don't attempt login and focus the first
            // form field with an error.
            focusView.requestFocus();

        } else {
            // Show a progress spinner, and kick off a background task to
            // perform the user login attempt.
            showProgress(true);

            final AppCompatBackActivityBase activity = this;
            // The hash uses the same fixed suffix as the change-password screen; the email and
            // hash sent here are the ones saved on success.
            final String passwordHash = AppUtils.md5(passwordField.getText().toString() + "YOUR_PASSWORD_SALT");
            ApiClient.getInstance(this).authorize(this, false, emailField.getText().toString(),
                    passwordHash, true,
                    new DataCallback<UserProfile>() {
                        @Override
                        public void updateDataSet(UserProfile response) {
                            showProgress(false);
                            // A non-empty pass value in the returned profile is shown as a toast
                            // and nothing is stored, leaving the form visible for another try.
                            if(response.pass != null && !TextUtils.isEmpty(response.pass))
                            {
                                Toast.makeText(activity, response.pass, Toast.LENGTH_LONG).show();
                            }
                            else
                            {
                                // Credentials and profile go through this one editor and are
                                // committed together by apply() below; markConfirmed is called
                                // with the activity alone.
                                SharedPreferences prefs = getSharedPreferences("NativeStorage", Context.MODE_PRIVATE);
                                SharedPreferences.Editor editor = prefs.edit();
                                AccountStore.putCredentials(editor, emailField.getText().toString(), passwordHash);

                                UserSession.getInstance().applyProfile(response);
                                AccountStore.putUserProfile(activity, editor, response);
                                // Only a registered profile is marked confirmed; an unregistered
                                // one is still applied to the session and saved.
                                if (response.registered) {
                                    AccountStore.markConfirmed(activity);
                                }
                                editor.apply();

                                // RESULT_OK tells the calling activity the login succeeded;
                                // finish() runs before loadSettings, which uses none of this
                                // screen's views.
                                setResult(RESULT_OK);
                                finish();

                                loadSettings();
                            }
                        }

                        @Override
                        public void failed(String error) {
                            // Only the form is restored; no message is shown for a failed request.
                            showProgress(false);
                        }
                    });
        }
    }

    /**
     * Shows the progress UI and hides the login form.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        loginForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_login);
        getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_HIDDEN);

        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        passwordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // Enter on a hardware keyboard arrives as IME_NULL and submits like Done.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptLogin();
                    return true;
                }
                return false;
            }
        });

        View signInButton = findViewById(R.id.email_login_button);
        signInButton.setOnClickListener(new View.OnClickListener() {

            private long lastClickTime;

            @Override
            public void onClick(View view) {
                // Taps within 1000 ms of the last accepted one are ignored, so a double tap sends
                // a single authorize request.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                attemptLogin();
            }
        });

        View resetPasswordButton = findViewById(R.id.action_password_reset_button);
        resetPasswordButton.setOnClickListener(new View.OnClickListener() {

            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // This screen closes before the reset screen opens, so leaving the reset screen
                // does not land back on this login form.
                finish();

                Intent intent = new Intent(AccountLoginActivity.this, AccountPasswordResetActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        loginForm = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);

        // Focus starts in the email field, while the soft keyboard stays hidden because of the
        // mode set above.
        emailField.requestFocus();
    }
}
