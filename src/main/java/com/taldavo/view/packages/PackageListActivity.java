/*
 * Base for screens that list purchasable packages. A subclass calls setUpList with its adapter,
 * which builds the list and shows the spinner. The data source then answers through the
 * DataCallback methods, which hide the spinner and fill the adapter. When a package is picked,
 * openConfirmation writes the static fields of PaymentConfirmationActivity and starts it with the
 * payment-method bundle that newIntent put into this screen's intent.
 */
package com.taldavo.view.packages;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.data.places.PlaceLabel;

import android.widget.ProgressBar;

import com.taldavo.AppCompatProgressActivity;
import com.taldavo.R;
import com.taldavo.adapter.PackageListAdapter;
import com.taldavo.data.DataCallback;
import com.taldavo.data.places.Place;

import java.util.List;

public abstract class PackageListActivity<TPackage extends Place, TPackageAdapter extends PackageListAdapter<TPackage>>
        extends AppCompatProgressActivity
        implements DataCallback<List<TPackage>> {

    /**
     * Assigned only in setUpList, so setUpList must run before any data reaches updateDataSet.
     */
    protected TPackageAdapter adapter;

    @Override
    public void updateDataSet(List<TPackage> item) {
        showProgress(false);
        adapter.setItems(item);
    }

    @Override
    public void failed(String message) {
        // The message is ignored; only the spinner is hidden, and the list keeps whatever it held.
        showProgress(false);
    }

    @Override
    protected void initializeProgressViews() {
        mContainerView = findViewById(R.id.main_container);
        mProgressView = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressView.setIndeterminate(true);
    }

    /**
     * Opens the confirmation of a chosen package with the payment method this screen was started
     * with.
     */
    protected void openConfirmation(TPackage pkg, String description, boolean isMembership) {
        // These statics must be set before the confirmation starts: it fetches a transaction code
        // for selectedPackageId and maps productName to a store product.
        PaymentConfirmationActivity.selectedPackageId = pkg.placeId;
        PaymentConfirmationActivity.productName = pkg.placeName;
        // Passes on the bundle this screen received from newIntent, so the payment name and icon
        // reach the confirmation; the Google Pay flag is the static one set when the method was
        // chosen.
        startActivityForResult(PaymentConfirmationActivity.createIntent(this, getIntent().getBundleExtra("payment_method_bundle"),
                pkg, pkg.placeName, description, isMembership, PaymentConfirmationActivity.isGooglePay), 0);
    }

    /** The extras that the package screens hand on to the confirmation. */
    protected static Intent newIntent(Context context, Class<?> screen, PlaceLabel method) {
        Bundle bundle = new Bundle();
        // tertiaryText is the method's display name and secondaryText the icon URL that the
        // confirmation loads with Glide.
        bundle.putString("payment_method_name", method.tertiaryText);
        bundle.putString("payment_icon", method.secondaryText);
        return new Intent(context, screen).putExtra("payment_method_bundle", bundle);
    }

    /** Shows the packages in the screen's list and loads them. */
    protected void setUpList(TPackageAdapter packageAdapter) {
        setContentView(R.layout.activity_package_list);
        // Must follow setContentView, because it looks up views in this layout.
        initializeProgressViews();
        adapter = packageAdapter;
        RecyclerView list = findViewById(R.id.package_list);
        list.setLayoutManager(new LinearLayoutManager(this));
        list.setAdapter(adapter);
        // The spinner stays visible until updateDataSet or failed is called.
        showProgress(true);
    }
}
