package com.taldavo.view.notifications;

import android.os.Bundle;

import com.taldavo.AppCompatNavProgressActivity;
import com.taldavo.R;

/**
 * The notifications tab.
 */
public class NotificationActivity extends AppCompatNavProgressActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initializeProgressViews();
    }

    @Override
    protected void initializeProgressViews() {
        mContainerView = findViewById(R.id.main_container);
        mProgressView = findViewById(R.id.progress_bar);
    }

    @Override
    public int getMenuId() {
        return R.id.navigation_notifications;
    }
}
