/*
 * Lists the membership packages. onCreate gives the base list an adapter and requests the packages
 * with this activity as the callback. Each row shows the package name and a text of months and
 * price, and a tap opens the confirmation with that same text.
 */
package com.taldavo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldavo.R;
import com.taldavo.adapter.PackageListAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.places.PlaceLabel;
import com.taldavo.data.places.SizedPlace;

import java.util.ArrayList;
import java.util.List;

/**
 * The membership packages for a payment method (width = months); a package opens its
 * confirmation.
 */
public class MembershipPackageActivity extends PackageListActivity<SizedPlace, MembershipPackageActivity.MembershipAdapter> {

    public static Intent newIntent(Context context, PlaceLabel method) {
        return newIntent(context, MembershipPackageActivity.class, method);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpList(new MembershipAdapter(new ArrayList<SizedPlace>()));
        ApiClient.getInstance(this).getMembershipPackages(this, this);
    }

    private String describe(SizedPlace pkg) {
        // months is cast to int, which drops any fraction: 12.0 shows as 12 and 6.5 as 6. The
        // price uses the shared two-decimal format.
        return getString(R.string.membership_package_format, (int) pkg.months, BuyPointsPackageActivity.decimal(pkg.price));
    }

    /**
     * Inner rather than static, so the bind and click methods can call describe on the activity.
     */
    class MembershipAdapter extends PackageListAdapter<SizedPlace> {

        MembershipAdapter(List<SizedPlace> items) {
            super(items);
        }

        @Override
        protected void bindName(TextView nameView, SizedPlace pkg) {
            nameView.setText(pkg.placeName);
        }

        @Override
        protected void bindDescription(TextView descriptionView, SizedPlace pkg) {
            descriptionView.setText(describe(pkg));
        }

        @Override
        protected void onItemClick(SizedPlace pkg) {
            // Passes true where the points list passes false.
            openConfirmation(pkg, describe(pkg), true);
        }
    }
}
