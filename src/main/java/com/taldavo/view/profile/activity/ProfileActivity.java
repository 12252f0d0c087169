/*
 * Profile hub screen: shows the user's point total and wires each menu row to the screen it opens.
 * Every click listener keeps its own lastClickTime and ignores taps that come within 1000 ms of
 * its last accepted one, so a rapid double tap opens one screen. The balance is loaded only for a
 * confirmed account. checkAccountStatus runs from onCreate and onResume and calls onUserConfirmed,
 * which relabels the register button and starts loadBalance, whose callback passes the Bounds to
 * showBalance. onActivityResult changes the register label for one request and result pair only.
 */
package com.taldavo.view.profile.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.WebViewActivity;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.UserSession;
import com.taldavo.account.AccountStore;
import com.taldavo.model.profile.Bounds;
import com.taldavo.util.AppUtils;
import com.taldavo.view.account.AccountRegisterActivity;
import com.taldavo.view.settings.ContactActivity;
import com.taldavo.view.settings.FaqListActivity;
import com.taldavo.view.settings.LicenseActivity;
import com.taldavo.view.settings.PrivacyActivity;

public class ProfileActivity extends AppCompatBackActivityBase {

    /**
     * Holds the formatted point sum; it is cleared at the start of each load and stays empty if
     * that load fails.
     */
    private TextView balanceText;
    /**
     * Its label switches between the not-registered text, after a matching register result, and
     * the registered text, on confirmation.
     */
    private Button registerButton;

    /**
     * For an unconfirmed account nothing happens: no balance request is made and the register
     * button keeps its current label.
     */
    private void checkAccountStatus() {
        if (AccountStore.isConfirmed(this)) {
            onUserConfirmed();
        }
    }

    private void loadBalance() {
        // Clearing first keeps an old value from standing while the new request runs; on failure
        // the label stays empty.
        balanceText.setText(null);

        // Read from the store on each call instead of being kept in a field.
        AccountStore account = AccountStore.loadAccount(this);
        ApiClient.getInstance(this).getPointsBalance(this, account.getMailHash(), account.pass, new DataCallback<Bounds>() {
            @Override
            public void updateDataSet(Bounds data) {
                showBalance(data);
            }

            @Override
            public void failed(String exceptionMsg) {
                // Unlike PointsRedeemActivity, a toast appears for every failure, including one
                // with a null message.
                Toast.makeText(ProfileActivity.this, "Failed to get balance.", Toast.LENGTH_LONG).show();
            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only the register screen, started with 101, returning result 1102 sets the
        // not-registered label. onActivityResult runs before onResume, so for a confirmed account
        // onResume then sets the registered label again.
        if (requestCode == 101 && resultCode == 1102) {
            registerButton.setText(R.string.pref_title_email_pass_not_reg);
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_profile);

        // The points header and the my-points row both open MyPointsActivity in the same way.
        findViewById(R.id.points_sum_group).setOnClickListener(new View.OnClickListener() {
            // Each anonymous listener has its own throttle field, so a tap on one row never blocks
            // a tap on another.
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), MyPointsActivity.class);
                // Request code 0 matches no branch in onActivityResult, so returning from these
                // screens runs only the base handling and then onResume.
                startActivityForResult(intent, 0);
            }
        });
        balanceText = (TextView) findViewById(R.id.points_sum);
        String[] keys = getResources().getStringArray(R.array.gender_type_keys);
        String[] values = getResources().getStringArray(R.array.gender_type_names);

        registerButton = (Button)findViewById(R.id.profile_button_reg);
        registerButton.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(ProfileActivity.this, AccountRegisterActivity.class);
                // 101 is the request code onActivityResult checks before relabeling this button.
                startActivityForResult(intent, 101);
            }
        });

        findViewById(R.id.profile_button_profilemain).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // Opens the profile screen for the uid currently held by UserSession.
                Intent intent = UserProfileActivity.createIntent(view.getContext(), UserSession.getInstance().getUid());
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.nav_my_points).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), MyPointsActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.nav_real_entertainer).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(view.getContext(), RealAnimatorActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.nav_partner_link).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(ProfileActivity.this, PartnerLinkActivity.class);
                startActivityForResult(intent, 0);
            }
        });


        findViewById(R.id.nav_privacy).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(ProfileActivity.this, PrivacyActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.profile_button_contact).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(getActivity(), ContactActivity.class);
                // The only row opened with startActivity, so coming back from it skips
                // onActivityResult and goes straight to onResume.
                startActivity(intent);
            }
        });

        findViewById(R.id.profile_button_faq).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(getActivity(), FaqListActivity.class);
                startActivityForResult(intent, 0);
            }
        });
        ((TextView) findViewById(R.id.versionText)).setText("2.2.132");

        findViewById(R.id.info_data_protection).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                // WebViewActivity receives string resource ids for both the link and the title,
                // not resolved strings; the next two rows follow the same pattern.
                Intent intent = WebViewActivity.getIntent(getActivity(), R.string.info_link_policy, R.string.title_activity_policy);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.info_conditions).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = WebViewActivity.getIntent(getActivity(), R.string.info_link_conditions, R.string.title_activity_conditions);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.info_impressum).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = WebViewActivity.getIntent(getActivity(), R.string.info_link_impressum, R.string.title_activity_impressum);
                startActivityForResult(intent, 0);
            }
        });

        findViewById(R.id.info_license).setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();

                Intent intent = new Intent(getActivity(), LicenseActivity.class);
                startActivityForResult(intent, 0);
            }
        });

        // Runs before the first onResume, which checks again, so a confirmed account starts a
        // balance load from both calls on first open.
        checkAccountStatus();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Rechecks each time the screen returns to the foreground, so a confirmation made
        // elsewhere shows the balance without recreating this activity.
        checkAccountStatus();
    }

    /**
     * Overrides the base-class hook; within this class it is reached through checkAccountStatus.
     */
    @Override
    protected void onUserConfirmed() {

        registerButton.setText(R.string.pref_title_email_pass);
        loadBalance();
    }

    /**
     * Passes data.sum() to AppUtils.setPointsText with the same true flag PointsRedeemActivity
     * uses, so both screens format points the same way.
     */
    private void showBalance(Bounds data) {
        // Shows the sum of the points, unlike PointsRedeemActivity, which uses the earned ones.
        AppUtils.setPointsText(this, balanceText, data.sum(), true);
    }

}
