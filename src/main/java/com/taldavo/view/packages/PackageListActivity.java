package com.taldavo.view.packages;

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

    protected TPackageAdapter adapter;

    @Override
    public void updateDataSet(List<TPackage> item) {
        showProgress(false);
        adapter.setItems(item);
    }

    @Override
    public void failed(String message) {
        showProgress(false);
    }

    @Override
    protected void initializeProgressViews() {
        mContainerView = findViewById(R.id.main_container);
        mProgressView = (ProgressBar) findViewById(R.id.progress_bar);
        mProgressView.setIndeterminate(true);
    }
}
