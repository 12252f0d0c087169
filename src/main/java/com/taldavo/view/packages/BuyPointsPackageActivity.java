/*
 * Lists the points packages. onCreate gives the base list an adapter and requests the packages
 * with this activity as the callback. The adapter shows each package's name and a description
 * built from its count and price, and a tap opens the confirmation with that same text.
 */
package com.taldavo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.widget.TextView;

import com.taldavo.R;
import com.taldavo.adapter.PackageListAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.places.CountedPlace;
import com.taldavo.data.places.PlaceLabel;

import java.util.ArrayList;
import java.util.List;

/**
 * The points packages for a payment method; a package opens its confirmation.
 */
public class BuyPointsPackageActivity extends PackageListActivity<CountedPlace, BuyPointsPackageActivity.PointsPackageAdapter> {

    public static Intent newIntent(Context context, PlaceLabel method) {
        return newIntent(context, BuyPointsPackageActivity.class, method);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setUpList(new PointsPackageAdapter(new ArrayList<CountedPlace>()));
        ApiClient.getInstance(this).getPointsPackages(this, this);
    }

    private String describe(CountedPlace pkg) {
        return getString(R.string.points_package_format, pkg.count, decimal(pkg.price));
    }

    /**
     * Always two decimals, with the default locale's separator: 4.5 gives 4.50 and 12 gives 12.00,
     * or 4,50 under a German locale. MembershipPackageActivity uses this same format.
     */
    static String decimal(double price) {
        return new java.text.DecimalFormat("0.00").format(price);
    }

    /**
     * Inner rather than static, so the bind and click methods can call describe on the activity.
     */
    class PointsPackageAdapter extends PackageListAdapter<CountedPlace> {

        PointsPackageAdapter(List<CountedPlace> items) {
            super(items);
        }

        @Override
        protected void bindName(TextView nameView, CountedPlace pkg) {
            nameView.setText(pkg.placeName);
        }

        @Override
        protected void bindDescription(TextView descriptionView, CountedPlace pkg) {
            descriptionView.setText(describe(pkg));
        }

        @Override
        protected void onItemClick(CountedPlace pkg) {
            // The membership list passes true here instead of false.
            openConfirmation(pkg, describe(pkg), false);
        }
    }
}
