/*
 * Lets a signed-in user change their password. The three fields are validated locally first. The
 * old and new passwords are then each hashed with md5 over the text plus a fixed suffix and sent
 * through ApiClient.changePassword. On success the callback stores the new hash through
 * AccountStore and closes the screen; a false result means the old password was rejected. The Done
 * key on the confirm field and the debounced button both lead to attemptChangePassword, and
 * showProgress swaps the form and spinner while the request runs.
 */
package com.taldavo.view.account;

import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;
import com.taldavo.util.AppUtils;

public class AccountChangePasswordActivity extends AppCompatBackActivityBase {

    private EditText oldPasswordField;
    private EditText newPasswordField;
    private EditText confirmPasswordField;
    private View formView;
    private View progressView;

    /**
     * Fields are checked bottom-up (confirm, then new, then old), and each failure overwrites
     * focusView, so focus lands on the topmost invalid field. For example, with an empty old
     * password and a mismatched confirm, both show errors and the old field gets focus.
     */
    private void attemptChangePassword() {
        oldPasswordField.setError(null);
        newPasswordField.setError(null);

        final String oldPassword = oldPasswordField.getText().toString();
        final String newPassword = newPasswordField.getText().toString();
        final String confirmPassword = confirmPasswordField.getText().toString();

        View focusView = null;
        boolean cancel = false;

        if (TextUtils.isEmpty(confirmPassword)) {
            confirmPasswordField.setError(getString(R.string.error_field_required));
            focusView = confirmPasswordField;
            cancel = true;
        } else if (!AppUtils.isValidPassword(confirmPassword)) {
            confirmPasswordField.setError(String.format(getString(R.string.error_invalid_password), 6));
            focusView = confirmPasswordField;
            cancel = true;
        } else if (!(TextUtils.isEmpty(newPassword) || newPassword.equals(confirmPassword))) {
            confirmPasswordField.setError(getString(R.string.account_password_not_match));
            focusView = confirmPasswordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(newPassword)) {
            newPasswordField.setError(getString(R.string.error_field_required));
            focusView = newPasswordField;
            cancel = true;
        } else if (!AppUtils.isValidPassword(newPassword)) {
            newPasswordField.setError(String.format(getString(R.string.error_invalid_password), 6));
            focusView = newPasswordField;
            cancel = true;
        }

        if (TextUtils.isEmpty(oldPassword)) {
            oldPasswordField.setError(getString(R.string.error_field_required));
            focusView = oldPasswordField;
            cancel = true;
        } else if (!AppUtils.isValidPassword(oldPassword)) {
            oldPasswordField.setError(String.format(getString(R.string.error_invalid_password), 6));
            focusView = oldPasswordField;
            cancel = true;
        }

        if (cancel) {
            // error occurred while validating; there's a field that has an error assigned - simply focus it
            focusView.requestFocus();
        } else {
            // show progress
            showProgress(true);

            // The same suffix is appended before every md5 here and on the login screen, so the
            // hashes sent and stored take the same form.
            ApiClient.getInstance(this).changePassword(this, AppUtils.md5(oldPassword + "YOUR_PASSWORD_SALT"), AppUtils.md5(newPassword + "YOUR_PASSWORD_SALT"), new DataCallback<Boolean>() {
                @Override
                public void updateDataSet(Boolean response) {
                    showProgress(false);
                    // True means the change was accepted; false is shown as an incorrect old
                    // password and keeps the screen open for another try.
                    if (response) {
                        // store the hash of the new password
                        AccountStore.storePassword(AccountChangePasswordActivity.this, AppUtils.md5(newPassword + "YOUR_PASSWORD_SALT"));
                        Snackbar.make(formView, getString(R.string.account_password_changed), Snackbar.LENGTH_SHORT).show();
                        finish();
                    } else {
                        Snackbar.make(formView, getString(R.string.account_old_password_incorrect), Snackbar.LENGTH_LONG).show();
                    }
                }

                @Override
                public void failed(String error) {
                    // On a request failure the form comes back with the entered values still in
                    // place, so the user can resend.
                    Toast.makeText(AccountChangePasswordActivity.this, getString(R.string.operation_failed), Toast.LENGTH_SHORT).show();
                    showProgress(false);
                }
            });
        }
    }

    /**
     * Hiding the form while a request is pending keeps its fields and button out of reach until
     * the callback restores it.
     */
    private void showProgress(final boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        formView.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_change_password);

        oldPasswordField = findViewById(R.id.old_password);
        newPasswordField = findViewById(R.id.new_password);
        confirmPasswordField = findViewById(R.id.new_password_confirm);
        confirmPasswordField.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView textView, int id, KeyEvent keyEvent) {
                // IME_NULL covers the Enter key of a hardware keyboard, so it submits the same way
                // as the soft keyboard's Done action; returning false leaves other actions to
                // default handling.
                if (id == EditorInfo.IME_ACTION_DONE || id == EditorInfo.IME_NULL) {
                    attemptChangePassword();
                    return true;
                }
                return false;
            }
        });

        Button changePasswordButton = findViewById(R.id.change_password_button);
        changePasswordButton.setOnClickListener(new View.OnClickListener() {

            private long lastClickTime;

            @Override
            public void onClick(View view) {
                // Clicks within 1000 ms of the last accepted one are dropped. For example, an
                // accepted click at 5000 ms makes one at 5600 ms a no-op, while one at 6100 ms
                // goes through.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                attemptChangePassword();
            }
        });

        formView = findViewById(R.id.login_form);
        progressView = findViewById(R.id.login_progress);
    }
}
