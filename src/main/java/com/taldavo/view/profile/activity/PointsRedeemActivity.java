/*
 * Lists redeemable items against the user's earned points and lets the user claim one as a
 * voucher. Loading is chained: loadEarnedPoints fetches the balance, stores Bounds.earned in
 * earnedPoints, and only then requests the redeem list with this activity as the callback, so
 * updateDataSet renders rows with the balance fetched just before it. A tap reaches onRedeemClick
 * through the adapter's listener. An affordable item opens a confirmation dialog whose positive
 * button calls claimVoucher, and a successful claim opens the thank-you screen for a result.
 * Returning from any screen started for a result reruns the whole chain, so balance and list
 * refresh after a claim.
 */
package com.taldavo.view.profile.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;
import android.view.View;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;
import com.taldavo.ThankActivity;
import com.taldavo.adapter.PointsRedeemAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.account.AccountStore;
import com.taldavo.model.profile.Bounds;
import com.taldavo.model.profile.Summary;
import com.taldavo.model.profile.SummaryPage;
import com.taldavo.util.AppUtils;

import java.text.DecimalFormat;

public class PointsRedeemActivity extends AppCompatBackActivityBase implements PointsRedeemAdapter.OnRedeemClickListener, DataCallback<SummaryPage> {

    /**
     * Loaded once in onCreate; its mail hash and pass go with every balance request made by
     * loadEarnedPoints.
     */
    AccountStore account;
    private ProgressBar progressBar;
    private PointsRedeemAdapter adapter;
    private RecyclerView recyclerView;
    private TextView emptyView;
    /**
     * Assigned from Bounds.earned before the list request starts. It is read both when rendering
     * rows and when checking whether a redeem tap is affordable.
     */
    private Double earnedPoints;
    private TextView pointsEarnedView;

    /**
     * Failure of the redeem-list request only hides the spinner; the list and the points label
     * keep whatever they showed before, and no message is shown.
     */
    @Override
    public void failed(String errorMessage) {
        progressBar.setVisibility(View.GONE);
    }

    /**
     * Runs whenever a screen started here with startActivityForResult returns, whatever the
     * request or result code, and reloads both balance and list.
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        loadEarnedPoints();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_points_redeem);

        pointsEarnedView = (TextView) findViewById(R.id.points_earned);
        emptyView = (TextView) findViewById(R.id.points_redeem_empty);
        account = AccountStore.loadAccount(this);
        recyclerView = (RecyclerView) findViewById(R.id.points_redeem_list);
        progressBar = findViewById(R.id.indeterminateBar);
        progressBar.setIndeterminate(true);
        LinearLayoutManager llm = new LinearLayoutManager(this);
        recyclerView.setLayoutManager(llm);
        // The adapter gets both format strings so a row can show either the missing amount or the
        // redeem label, and this activity receives its row taps.
        adapter = new PointsRedeemAdapter(getString(R.string.missing_points_format), getString(R.string.redeem_points_format), this);
        recyclerView.setAdapter(adapter);
        loadEarnedPoints();
    }

    /**
     * Shows the spinner and starts the two-step load; the spinner stays visible until
     * updateDataSet or one of the two failure paths hides it.
     */
    private void loadEarnedPoints() {
        progressBar.setVisibility(View.VISIBLE);
        ApiClient.getInstance(this).getPointsBalance(this, account.getMailHash(), account.pass, new DataCallback<Bounds>() {
            @Override
            public void updateDataSet(Bounds data) {
                // This screen uses the earned points, while ProfileActivity shows their
                // sum.
                earnedPoints = data.earned;
                // Requested only after earnedPoints is set, so the list callback always has a
                // balance from this same load to hand to the adapter.
                ApiClient.getInstance(PointsRedeemActivity.this).getPointsRedeemList(PointsRedeemActivity.this, PointsRedeemActivity.this, null);
            }

            @Override
            public void failed(String exceptionMsg) {
                progressBar.setVisibility(View.GONE);
                if (exceptionMsg != null) {
                    Snackbar.make(pointsEarnedView, "Failed to get earned points.", Snackbar.LENGTH_SHORT).show();
                }
            }
        });
    }

    public static Intent createIntent(Context context) {
        return new Intent(context, PointsRedeemActivity.class);
    }

    /**
     * The adapter gets the balance so each row can compare its price against it; the header label
     * is then set and exactly one of list and empty view is left visible.
     */
    @Override
    public void updateDataSet(SummaryPage data) {
        progressBar.setVisibility(View.GONE);
        adapter.applyUpdate(data, earnedPoints);
        AppUtils.setPointsText(this, pointsEarnedView, earnedPoints, true);

        // The else branch is needed too: after an empty page, a later non-empty reload must hide
        // the empty text and show the list again.
        if (adapter.getItemCount() == 0) {
            recyclerView.setVisibility(View.GONE);
            emptyView.setVisibility(View.VISIBLE);
        } else {
            emptyView.setVisibility(View.GONE);
            recyclerView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Keeps at most two decimals and drops trailing zeros, so a missing amount of 179.5 prints as
     * 179.5 and 180.0 prints as 180.
     */
    private DecimalFormat pointsFormat = new DecimalFormat("#.##");
    /**
     * Time of the last accepted redeem tap on the elapsedRealtime clock; it starts at 0, so the
     * first tap after boot passes the one-second check.
     */
    private long lastRedeemTime;
    @Override
    public void onRedeemClick(final Summary summary) {

        // Ignore repeated taps within one second
        if (SystemClock.elapsedRealtime() - lastRedeemTime < 1000) {
            return;
        }
        lastRedeemTime = SystemClock.elapsedRealtime();

        // Equal amounts pass. For example, pointsPrice 500 with 320.5 earned reports 179.5 missing.
        if (summary.pointsPrice > earnedPoints) {
            double missingAmount = summary.pointsPrice - earnedPoints;
            Snackbar.make(recyclerView, String.format(getString(R.string.missing_points_format), pointsFormat.format(missingAmount)), Snackbar.LENGTH_SHORT).show();
        } else {
            // Captured for the nested claim callback, where this refers to the anonymous callback
            // rather than the activity.
            final PointsRedeemActivity activity = this;
            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder
                    .setMessage(R.string.voucher_confirmation_message)

                    .setPositiveButton(getString(R.string.dialog_positive), new DialogInterface.OnClickListener() {
                        // Throttle state belongs to this listener alone, separate from
                        // lastRedeemTime, so a double tap on the confirm button starts only one
                        // claim.
                        private long lastClickTime;

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();

                            progressBar.setVisibility(View.VISIBLE);
                            // The claim goes out by summary id; a false result means the server
                            // refused it, while transport errors arrive in failed instead.
                            ApiClient.getInstance(getActivity()).claimVoucher(getActivity(), summary.id, new DataCallback<Boolean>() {
                                @Override
                                public void updateDataSet(Boolean data) {
                                    progressBar.setVisibility(View.GONE);
                                    if (data) {
                                        Intent intent = ThankActivity.getIntent(activity, ThankActivity.THANK_MODE_USED_POINTS);
                                        // Started for a result so that coming back from the
                                        // thank-you screen runs onActivityResult and shows the
                                        // reduced balance.
                                        startActivityForResult(intent, 0);
                                    } else {
                                        Snackbar.make(pointsEarnedView, R.string.voucher_buy_failed, Snackbar.LENGTH_SHORT).show();
                                    }
                                }

                                @Override
                                public void failed(String errorMessage) {
                                    progressBar.setVisibility(View.GONE);
                                    // A null or empty message falls back to the generic voucher
                                    // failure text, so the snackbar never shows blank.
                                    if (TextUtils.isEmpty(errorMessage)) {
                                        errorMessage = getString(R.string.voucher_buy_failed);
                                    }
                                    Snackbar.make(pointsEarnedView, errorMessage, Snackbar.LENGTH_SHORT).show();
                                }
                            });

                        }
                    })

                    .setNegativeButton(getString(R.string.dialog_negative), new DialogInterface.OnClickListener() {
                        private long lastClickTime;

                        @Override
                        public void onClick(DialogInterface dialog, int i) {
                            if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                                return;
                            }
                            lastClickTime = SystemClock.elapsedRealtime();
                            // Dismissing only closes the dialog; no request is made and the
                            // balance stays as loaded.
                            dialog.dismiss();
                        }
                    });

            AlertDialog dialog = builder.create();
            dialog.show();
        }
    }
}
