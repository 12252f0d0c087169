/*
 * One screen that either registers an e-mail and a password for an anonymous account or, once the
 * account is confirmed, shows the stored e-mail with the password-change and logout buttons.
 * showRegisteredState picks which half is visible; it runs on create and again when
 * onUserConfirmed fires. Registration checks the input on the device, hashes the password and
 * calls the API. On success it stores the credentials, sets the result for the settings hub and
 * moves on to the thank-you screen.
 */
package com.taldavo.view.account;

import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.account.AccountStore;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.util.AppUtils;

/**
 * E-mail and password of the account. An anonymous account registers them here; a confirmed
 * account sees its e-mail and reaches the password change and the logout.
 */
public class AccountRegisterActivity extends AppCompatBackActivityBase {

    private EditText emailField;
    private EditText passwordField;
    private EditText passwordConfirmField;
    private View registerForm;
    private View progressView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_register);

        emailField = findViewById(R.id.email);
        passwordField = findViewById(R.id.password);
        passwordConfirmField = findViewById(R.id.password_confirm);
        registerForm = findViewById(R.id.register_form);
        progressView = findViewById(R.id.register_progress);
        findViewById(R.id.register_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                attemptRegister();
            }
        });
        findViewById(R.id.change_password_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivityForResult(new android.content.Intent(AccountRegisterActivity.this, AccountChangePasswordActivity.class), 0);
            }
        });
        findViewById(R.id.logout_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                AppUtils.showLogoutConfirmation(AccountRegisterActivity.this);
            }
        });
        // Runs only after all views are bound, because it reads registerForm and the account
        // container.
        showRegisteredState();
    }

    @Override
    protected void onUserConfirmed() {
        showRegisteredState();
    }

    private void showRegisteredState() {
        // The form and the account container never show at the same time; the mail text is set in
        // both cases, even while its container is hidden.
        final boolean confirmed = AccountStore.isConfirmed(this);
        registerForm.setVisibility(confirmed ? View.GONE : View.VISIBLE);
        findViewById(R.id.account_container).setVisibility(confirmed ? View.VISIBLE : View.GONE);
        ((TextView) findViewById(R.id.account_mail)).setText(AccountStore.getStoredMail(this));
    }

    private void attemptRegister() {
        // Errors from the last attempt are cleared first, so only the problems of this attempt
        // show.
        emailField.setError(null);
        passwordField.setError(null);
        passwordConfirmField.setError(null);
        final String email = emailField.getText().toString();
        final String password = passwordField.getText().toString();

        // The checks run confirmation, then password, then e-mail, and each failure overwrites
        // focusView, so the e-mail takes the focus before the password, and the password before
        // the confirmation. For example, an invalid e-mail together with a mismatched confirmation
        // shows both errors but focuses the e-mail field.
        View focusView = null;
        if (!password.equals(passwordConfirmField.getText().toString())) {
            passwordConfirmField.setError(getString(R.string.account_password_not_match));
            focusView = passwordConfirmField;
        }
        // An empty password next to a filled-in confirmation fails both checks, so both fields
        // carry an error.
        if (TextUtils.isEmpty(password)) {
            passwordField.setError(getString(R.string.error_field_required));
            focusView = passwordField;
        } else if (!AppUtils.isValidPassword(password)) {
            passwordField.setError(String.format(getString(R.string.error_invalid_password), 6));
            focusView = passwordField;
        }
        if (TextUtils.isEmpty(email)) {
            emailField.setError(getString(R.string.error_field_required));
            focusView = emailField;
        } else if (!AppUtils.isValidEmail(email)) {
            emailField.setError(getString(R.string.error_invalid_email));
            focusView = emailField;
        }
        if (focusView != null) {
            focusView.requestFocus();
            return;
        }

        // The form gives way to the progress view until one of the callbacks brings it back.
        showProgress(true);
        // The same hash string goes to the API and to saveCredentials, so the stored credentials
        // always match what was registered.
        final String passwordHash = AppUtils.md5(password + "YOUR_PASSWORD_SALT");
        ApiClient.getInstance(this).registerAccount(this, email, passwordHash, new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean registered) {
                showProgress(false);
                AccountStore.saveCredentials(AccountRegisterActivity.this, email, passwordHash);
                // Tells the settings hub that the e-mail waits for its confirmation.
                setResult(1102);
                startActivity(ThankActivity.getIntent(AccountRegisterActivity.this, ThankActivity.THANK_MODE_REGISTERED));
                finish();
            }

            @Override
            public void failed(String errorMessage) {
                showProgress(false);
                // A null error message falls back to the generic failure text, and the form is
                // shown again for another try.
                Toast.makeText(AccountRegisterActivity.this, errorMessage != null ? errorMessage : getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
            }
        });
    }

    /**
     * Exactly one of the progress view and the form is visible at a time.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        registerForm.setVisibility(show ? View.GONE : View.VISIBLE);
    }
}
