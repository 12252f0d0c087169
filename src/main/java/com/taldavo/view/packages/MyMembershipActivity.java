/*
 * Offer screen whose only action starts PaymentMethodActivity, passing on the is_membership flag
 * this screen was opened with.
 */
package com.taldavo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.taldavo.AppCompatBackActivityBase;
import com.taldavo.R;

/**
 * The ad-free membership offer, opened from the ad rows of the feed; its button leads to the
 * membership payment methods.
 */
public class MyMembershipActivity extends AppCompatBackActivityBase {

    public static Intent newIntent(Context context, boolean isMembership) {
        Intent intent = new Intent(context, MyMembershipActivity.class);
        intent.putExtra("is_membership", isMembership);
        return intent;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_my_membership);
        // Defaults to true, so an intent built without newIntent behaves like newIntent(context,
        // true).
        final boolean isMembership = getIntent().getBooleanExtra("is_membership", true);
        findViewById(R.id.membership_buy).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(PaymentMethodActivity.createIntent(MyMembershipActivity.this, isMembership));
            }
        });
    }
}
