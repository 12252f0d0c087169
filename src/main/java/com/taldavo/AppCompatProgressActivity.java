package com.taldavo;

import android.view.View;
import android.widget.ProgressBar;

abstract public class AppCompatProgressActivity extends AppCompatBackActivityBase {

    protected View mContainerView;
    protected ProgressBar mProgressView;

    protected void showProgress(final boolean show) {
        showProgress(show, true);
    }

    protected void showProgress(final boolean show, boolean force) {

        final int containerState = show ? View.GONE : View.VISIBLE;

        if (containerState == View.VISIBLE || force)
            mContainerView.setVisibility(containerState);

        mProgressView.setVisibility(show ? View.VISIBLE : View.GONE);
    }

    protected abstract void initializeProgressViews();
}
