/*
 * Lets a confirmed user delete their account after a confirmation dialog. onCreate shows either
 * the not-registered message or the delete button, depending on AccountStore.isConfirmed.
 * onUserConfirmed switches to the button and attaches ConfirmClickListener. The dialog's positive
 * button calls ApiClient.unregisterAccount; on success the stored account is cleared, every
 * activity in the task is finished and the login screen is started.
 */
package com.taldavo.view.account;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;

import androidx.appcompat.app.AlertDialog;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;

public class AccountDeleteActivity extends AppCompatBackActivityBase {

    /**
     * Holds both the message and the button; showProgress hides it as a whole while the delete
     * request runs.
     */
    View container;
    View progressView;

    View notRegisteredMessage;
    View deleteAccountButton;

    private void showProgress(boolean show) {
        progressView.setVisibility(show ? View.VISIBLE : View.GONE);
        container.setVisibility(show ? View.GONE : View.VISIBLE);
    }

    /**
     * Opens the confirmation dialog for the delete button. It keeps an explicit reference to the
     * activity it was built with, which is the same instance as the enclosing one because
     * onUserConfirmed passes this.
     */
    public class ConfirmClickListener implements View.OnClickListener {

        private long lastClickTime;

        private final AccountDeleteActivity activity;

        private ConfirmClickListener(AccountDeleteActivity activity) {
            this.activity = activity;
        }

        @Override
        public void onClick(View view) {
            // Each listener in this class keeps its own lastClickTime, so a fast repeat on the
            // same button within 1000 ms is ignored without blocking the other buttons.
            if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                return;
            }
            lastClickTime = SystemClock.elapsedRealtime();

            AlertDialog.Builder dialogBuilder = new AlertDialog.Builder(activity);
            dialogBuilder.setMessage(R.string.account_delete_confirmation_message);
            dialogBuilder.setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {

                private long lastClickTime;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    showProgress(true);

                    ApiClient.getInstance(activity).unregisterAccount(activity, new DataCallback<Boolean>() {
                        @Override
                        public void updateDataSet(Boolean response) {
                            // A false response keeps the user on this screen with the account and
                            // the stored data untouched.
                            if (!response) {
                                Snackbar.make(activity.container, "Failed", Snackbar.LENGTH_LONG).show();
                            } else {
                                // Local account data is cleared before leaving, and finishAffinity
                                // closes the whole task so no earlier screen remains on the back
                                // stack; LoginActivity then starts as the new entry.
                                AccountStore.clearAccount(activity);
                                activity.finishAffinity();
                                Intent intent = new Intent(view.getContext(), LoginActivity.class);
                                startActivity(intent);
                            }
                            showProgress(false);
                        }

                        @Override
                        public void failed(String error) {
                            showProgress(false);
                            Snackbar.make(activity.container, "Failed", Snackbar.LENGTH_LONG).show();
                        }
                    });
                }
            });
            dialogBuilder.setNegativeButton(getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {

                private long lastClickTime;

                @Override
                public void onClick(DialogInterface dialog, int which) {
                    if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                        return;
                    }
                    lastClickTime = SystemClock.elapsedRealtime();

                    dialog.dismiss();
                }
            });
            dialogBuilder.create().show();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_account_delete);

        container = findViewById(R.id.container);
        progressView = findViewById(R.id.progress);

        deleteAccountButton = container.findViewById(R.id.delete_account_btn);
        notRegisteredMessage = container.findViewById(R.id.text_not_registered_message);

        // Unconfirmed users see only the message; the button is shown and wired only through
        // onUserConfirmed.
        if (AccountStore.isConfirmed(this)) {
            onUserConfirmed();

        } else {
            notRegisteredMessage.setVisibility(View.VISIBLE);
            deleteAccountButton.setVisibility(View.GONE);
        }
    }

    @Override
    protected void onUserConfirmed() {
        notRegisteredMessage.setVisibility(View.GONE);
        deleteAccountButton.setVisibility(View.VISIBLE);
        deleteAccountButton.setOnClickListener(new ConfirmClickListener(this));
    }
}
