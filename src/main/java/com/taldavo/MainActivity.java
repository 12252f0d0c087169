package com.taldavo;

import android.os.Bundle;

/**
 * The dashboard tab, opened after the login.
 */
public class MainActivity extends AppCompatNavProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        initializeProgressViews();
    }

    @Override
    protected void initializeProgressViews() {
        mContainerView = findViewById(R.id.main_container);
        mProgressView = findViewById(R.id.progress_bar);
    }

    @Override
    public int getMenuId() {
        return R.id.navigation_dashboard;
    }
}
