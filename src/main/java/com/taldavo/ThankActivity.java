/*
 * Shows a confirmation screen whose title, message and extra views depend on an int mode passed in
 * the launching intent. Callers build that intent with getIntent, and onCreate reads the mode back
 * from the same extras key. onCreate then switches on the mode to pick the strings, and for a few
 * modes it also reveals an email link or changes the icon and message heading.
 */
package com.taldavo;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

public class ThankActivity extends AppCompatBackActivityBase {

    /**
     * Extras key for the mode int; getIntent writes it and onCreate reads it back, so both must
     * use this same key.
     */
    public static final String ARG_THANK_MODE_KEY = "thank_mode";
    /**
     * Each mode value picks one branch of the switch in onCreate; a value without a branch there
     * makes onCreate throw.
     */
    public static final int THANK_MODE_CONTACT = 1;
    public static final int THANK_MODE_POST = 2;
    public static final int THANK_MODE_REPORTENTRY = 3;
    public static final int THANK_MODE_REPORTCOMMENT = 4;
    public static final int THANK_MODE_REGISTERED = 5;
    public static final int THANK_MODE_PASSWORD_RESET = 6;
    public static final int THANK_MODE_REGISTER_UPDATE = 7;
    public static final int THANK_MODE_ACCOUNT_DELETE = 8;
    public static final int THANK_MODE_USED_POINTS = 9;
    public static final int THANK_MODE_USER = 10;


    /**
     * Wraps the mode in a one-entry Bundle, so getIntent(context, THANK_MODE_POST) carries
     * {thank_mode=2} and the screen shows the post title and message.
     */
    public static Intent getIntent(Context context, int thankMode) {
        Intent intent = new Intent(context, ThankActivity.class);
        Bundle extras = new Bundle();
        extras.putInt(ARG_THANK_MODE_KEY, thankMode);
        intent.putExtras(extras);
        return intent;
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_thank);
        TextView textViewTitle = findViewById(R.id.thank_title);
        int thankMode;
        String thankString = null;
        boolean linkEmail = false;
        // Views are filled from the launching intent on every creation, also when restored from
        // saved state.
        {
            Bundle extras = getIntent().getExtras();
            // containsKey is checked first because getInt returns 0 for a missing key, and 0 would
            // reach the default branch and throw; with no extras the method returns and the
            // inflated layout stays as it is.
            if (extras != null && extras.containsKey(ARG_THANK_MODE_KEY)) {
                thankMode = extras.getInt(ARG_THANK_MODE_KEY);
            } else {
                return;
            }
            switch (thankMode) {
                case THANK_MODE_CONTACT:
                    thankString = getString(R.string.thank_message_contact);
                    textViewTitle.setText(getString(R.string.thank_title));
                    // Only the contact, report-entry and report-comment branches set this flag,
                    // which later reveals the email link view.
                    linkEmail = true;
                    break;
                case THANK_MODE_REPORTENTRY:
                    thankString = getString(R.string.thank_message_report);
                    textViewTitle.setText(getString(R.string.thank_title));
                    linkEmail = true;
                    break;
                case THANK_MODE_REGISTERED:
                    thankString = getString(R.string.thank_message_registered);
                    textViewTitle.setText(getString(R.string.thank_title));
                    break;
                case THANK_MODE_REGISTER_UPDATE:
                    thankString = getString(R.string.thank_message_register_update);
                    textViewTitle.setText(getString(R.string.thank_title));
                    break;
                case THANK_MODE_REPORTCOMMENT:
                    thankString = getString(R.string.thank_message_reportComment);
                    textViewTitle.setText(getString(R.string.thank_title));
                    linkEmail = true;
                    break;
                case THANK_MODE_PASSWORD_RESET:
                    thankString = getString(R.string.thank_message_password_sent);
                    textViewTitle.setText(getString(R.string.thank_title));
                    break;
                case THANK_MODE_USED_POINTS:
                    thankString = getString(R.string.thank_message_used_points);
                    textViewTitle.setText(getString(R.string.thank_title));
                    break;
                // The only branch that replaces the message heading and hides the success icon;
                // every other mode leaves those two views as the layout defines them.
                case THANK_MODE_ACCOUNT_DELETE:
                    thankString = getString(R.string.thank_message_account_delete);
                    textViewTitle.setText(getString(R.string.title_activity_account_delete));
                    findViewById(R.id.success_icon).setVisibility(View.GONE);
                    TextView messageTitle = findViewById(R.id.thank_message_title);
                    messageTitle.setText(getString(R.string.thank_message_title_account_delete));
                    break;
                case THANK_MODE_POST:
                    thankString = getString(R.string.thank_message_post);
                    textViewTitle.setText(getString(R.string.thank_title_post));
                    break;
                // Any unlisted value, for example 0, makes onCreate throw here, so a new mode
                // constant needs its own case.
                default:
                    throw new IllegalArgumentException(String.format(
                            "The given thank mode %1$d is invalid.", thankMode));
            }
            TextView textViewMessage = findViewById(R.id.thank_text);
            textViewMessage.setText(thankString);
            // The link view is only ever made visible here, never hidden, so in every other mode
            // it keeps its layout visibility.
            if (linkEmail) {
                findViewById(R.id.thank_auto_link_email).setVisibility(View.VISIBLE);
            }
        }
    }

}
