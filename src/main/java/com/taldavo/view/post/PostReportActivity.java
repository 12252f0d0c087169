/*
 * Collects a report reason from a spinner plus free text and sends a report for a post, a comment
 * or reply, or a user, choosing the request by the content type in the launching intent.
 * createIntent and createUserIntent build that intent. onCreate binds the views, attaches the
 * debounced submit listener and reads the extras into fields that the listener reads only when
 * tapped. Post reports answer through this activity's own DataCallback methods, while comment and
 * user reports use local callbacks. A successful report opens ThankActivity and closes this
 * screen; a failed request shows a toast and the screen stays open.
 */
package com.taldavo.view.post;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;

public class PostReportActivity extends AppCompatBackActivityBase implements DataCallback<Boolean> {

    private EditText submitText;
    private TextView postNumberView;
    /**
     * Numeric id read from CONTENT_ID; it is used for types 1 and 2.
     */
    private int contentId;
    private Spinner spamTypeSpinner;
    private Button submitButton;
    /**
     * Read from the extras only for type 1; otherwise it stays false.
     */
    private boolean isReply;
    /**
     * 1 is a comment (isReply tells a reply apart), 2 is a post and 3 is a user; see the submit
     * listener and submitReport.
     */
    private int contentType;
    /**
     * contentIdText and userName are filled only for type 3, where CONTENT_ID holds a String
     * instead of an int.
     */
    private String contentIdText;
    private String userName;

    private void bindViews() {
        submitText = findViewById(R.id.report_post_submit_text);
        postNumberView = findViewById(R.id.report_post_post_number);
        submitButton = findViewById(R.id.report_post_submit_button);
        spamTypeSpinner = findViewById(R.id.spam_type_spinner);
    }

    private void populateFromIntent() {
        // The spinner entries come from the ReportTypes array, and the selected item's text is
        // what gets sent as the report type.
        ArrayAdapter<CharSequence> adapter =
                ArrayAdapter.createFromResource(this, R.array.ReportTypes, R.layout.support_simple_spinner_dropdown_item);
        adapter.setDropDownViewResource(android.R.layout.simple_dropdown_item_1line);
        spamTypeSpinner.setAdapter(adapter);

        // With no extras, contentType stays 0, and a tap then sends nothing because submitReport
        // has no case for 0.
        final Bundle bundle = getIntent().getExtras();
        if (bundle != null) {
            contentId = bundle.getInt("CONTENT_ID");
            contentType = bundle.getInt("CONTENT_TYPE");
            postNumberView.setText(String.format("ID %s", Integer.toString(contentId)));
            if (contentType == 1) {
                isReply = bundle.getBoolean("IS_REPLY");
            }
            // For type 3 the ID line set above is replaced by the user name, so a user is shown by
            // name and not by a number.
            if (contentType == 3) {
                contentIdText = bundle.getString("CONTENT_ID");
                userName = bundle.getString("USER_NAME");
                postNumberView.setText(String.format("ID %s", userName));
            }
        }
    }

    private void setupSubmitListener() {
        submitButton.setOnClickListener(new View.OnClickListener() {
            // Time of the last accepted tap, kept per listener; it starts at 0, so the first tap
            // passes.
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // Ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                // Type 3 reports by the String id; every other type goes through submitReport with
                // the numeric id.
                if (contentType == 3) {
                    reportUserByName(contentIdText);
                }
                else {
                    submitReport(contentId, contentType, isReply);
                }
            }
        });
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_post_report);
        // bindViews must run first, because both later steps use the bound views. The listener
        // reads the intent fields only when tapped, so it can be attached before
        // populateFromIntent fills them.
        bindViews();
        setupSubmitListener();
        populateFromIntent();
    }

    /**
     * Sends the stored mail and password along with the chosen type and the typed text. On success
     * it opens ThankActivity for a report and closes this screen.
     */
    private void reportUserByName(String name){
        final AccountStore accountStore = AccountStore.loadAccount(this);
        final String text = submitText.getText().toString();
        DataCallback<Boolean> callback = new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean dataSet) {
                // A refused report (success false) is a failure, as for post reports.
                if (!dataSet) {
                    failed(null);
                    return;
                }
                Intent intent = ThankActivity.getIntent(PostReportActivity.this, ThankActivity.THANK_MODE_REPORTENTRY);
                startActivity(intent);
                finish();
            }

            @Override
            public void failed(String error) {
                PostReportActivity.this.failed(error);
            }
        };
        ApiClient.getInstance(this).reportUser(this, callback, name, accountStore.getMailHash(), accountStore.getPass(), spamTypeSpinner.getSelectedItem().toString(), text);
    }

    /**
     * IS_REPLY is stored only for type 1, which matches populateFromIntent reading it only for
     * that type.
     */
    public static Intent createIntent(Context context, int contentId, int contentType, boolean isReply) {
        Intent intent = new Intent(context, PostReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putInt("CONTENT_ID", contentId);
        bundle.putInt("CONTENT_TYPE", contentType);
        if (contentType == 1) {
            bundle.putBoolean("IS_REPLY", isReply);
        }
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Puts the user value under CONTENT_ID as a String, the same key the numeric variant uses for
     * an int. populateFromIntent reads it as a String only when contentType is 3, so callers pass
     * 3 to reach reportUserByName.
     */
    public static Intent createUserIntent(Context context, String user, int contentType, String name) {
        Intent intent = new Intent(context, PostReportActivity.class);
        Bundle bundle = new Bundle();
        bundle.putString("CONTENT_ID", user);
        bundle.putInt("CONTENT_TYPE", contentType);
        bundle.putString("USER_NAME", name);
        intent.putExtras(bundle);
        return intent;
    }

    /**
     * Type 2 reports go back to this activity's updateDataSet. Type 1 uses local callbacks that
     * open ThankActivity with THANK_MODE_REPORTCOMMENT. The reply request sends the chosen type but not the typed text.
     */
    private void submitReport(int id, int type, boolean isReply) {
        final String text = submitText.getText().toString();
        final String reportType = spamTypeSpinner.getSelectedItem().toString();
        // Only types 2 and 1 send a request; any other value matches no case, and nothing is sent
        // or shown.
        switch (type) {
            case 2:
                // Passing this as the callback routes the result to updateDataSet and failed
                // below, which open ThankActivity in report-entry mode.
                ApiClient.getInstance(this).reportPost(this, this, id, reportType, text);
                break;
            case 1:
                if (isReply) {
                    DataCallback<Boolean> cb = new DataCallback<Boolean>() {
                        @Override
                        public void updateDataSet(Boolean dataSet) {
                            // failed(null) calls this callback's own failed, which forwards to the
                            // activity's failed and so shows the operation_failed string.
                            if (!dataSet) {
                                failed(null);
                                return;
                            }
                            Intent intent = ThankActivity.getIntent(PostReportActivity.this, ThankActivity.THANK_MODE_REPORTCOMMENT);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void failed(String error) {
                            PostReportActivity.this.failed(error);
                        }
                    };
                    ApiClient.getInstance(this).reportCommentReply(this, cb, id, reportType);
                } else {
                    // Handles the result like the reply callback; only the request differs,
                    // because this one also sends the typed text.
                    DataCallback<Boolean> cb = new DataCallback<Boolean>() {
                        @Override
                        public void updateDataSet(Boolean dataSet) {
                            if (!dataSet) {
                                failed(null);
                                return;
                            }
                            Intent intent = ThankActivity.getIntent(PostReportActivity.this, ThankActivity.THANK_MODE_REPORTCOMMENT);
                            startActivity(intent);
                            finish();
                        }

                        @Override
                        public void failed(String error) {
                            PostReportActivity.this.failed(error);
                        }
                    };
                    ApiClient.getInstance(this).reportComment(this, cb, id, reportType, text);
                }
                break;
        }
    }


    @Override
    public void updateDataSet(Boolean dataSet) {
        // This method only receives post (type 2) results. A false result shows a toast and keeps
        // the screen open for another tap, whereas the local callbacks route false through failed.
        if (dataSet) {
            Intent intent = ThankActivity.getIntent(this, ThankActivity.THANK_MODE_REPORTENTRY);
            startActivity(intent);
            finish();
        } else {
            Toast.makeText(this, "Some weird exception happened, please try again later", Toast.LENGTH_LONG).show();
        }
    }

    @Override
    public void failed(String error) {
        // A null error falls back to the operation_failed string; every request failure in this
        // class ends here.
        Toast.makeText(this, error != null ? error : getString(R.string.operation_failed), Toast.LENGTH_LONG).show();
    }
}
