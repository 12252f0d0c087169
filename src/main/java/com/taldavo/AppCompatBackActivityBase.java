package com.taldavo;

import android.app.Activity;
import android.content.Intent;
import android.os.SystemClock;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.widget.Toolbar;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.taldavo.api.SocketClient;
import com.taldavo.data.ChatEventListener;
import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.ContactRequest;
import com.taldavo.util.AppUtils;

abstract public class AppCompatBackActivityBase extends AppCompatActivityBase implements AppBottomNavigationListener.BottomNavigationActivity, ChatEventListener {

    public static final String NAV_MENU_ID = "nav_menu_id";
    private static final String TAG = AppCompatBackActivityBase.class.getName();
    protected AHBottomNavigation navigation;
    protected int navMenuId = -1;
    protected AppBottomNavigationListener navigationListener;
    private long mLastClickTime;

    @Override
    final public void request(final ContactRequest msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onRequest(msg);
            }
        });
    }

    @Override
    final public void Accepted(final ContactRequest msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onAccepted(msg);
            }
        });
    }

    @Override
    final public void MessageReceived(final ChatEntry msg) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onMessageReceived(msg);
            }
        });
    }

    @Override
    public AHBottomNavigation getBottomNavigationView() {
        return navigation;
    }

    @Override
    public int getMenuId() {
        return navMenuId;
    }

    @Override
    public Activity getActivity() {
        return this;
    }

    @Override
    public String getName() {
        return getLocalClassName();
    }

    protected void initializeToolbar() {

        final Toolbar toolbar = findViewById(R.id.toolbar);

        setSupportActionBar(toolbar);
        final ActionBar actionBar = getSupportActionBar();
        final View action_cancel = toolbar.findViewById(R.id.action_cancel);

        if (action_cancel != null && action_cancel.getVisibility() == View.VISIBLE) {
            action_cancel.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(final View view) {
                    onBackButtonPressed();
                }
            });
            actionBar.setDisplayHomeAsUpEnabled(false);
        } else
            actionBar.setDisplayHomeAsUpEnabled(true);

        actionBar.setDisplayShowTitleEnabled(false);
    }

    protected void onAccepted(final ContactRequest contactRequest) {
        // stub
    }

    protected void onUserConfirmed() {
        // stub
    }

    protected void onMessageReceived(final ChatEntry message) {
        // stub
    }

    protected void onRequest(final ContactRequest contactRequest) {
        // stub
    }

    protected void onBackButtonPressed() {

        // ignore repeated presses within one second
        if (SystemClock.elapsedRealtime() - mLastClickTime < 1000L)
            return;
        mLastClickTime = SystemClock.elapsedRealtime();
        AppUtils.hideKeyboard(this);
        finish();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        final int id = item.getItemId();

        if (id == android.R.id.home) {
            onBackButtonPressed();
            return true;
        }

        return super.onOptionsItemSelected(item);
    }

    @Override
    protected void onPause() {
        super.onPause();
        SocketClient.getInstance().unregisterListener(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
        SocketClient.getInstance().registerListener(this);

        if (navigationListener != null)
            navigationListener.refresh();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    final public void unreadConversations(final int unreadConversationsCount) {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUnreadConversations(unreadConversationsCount);
            }
        });
    }

    protected void onUnreadConversations(final int count) {

        if (navigationListener != null)
            navigationListener.setChatBadgeCount(count);
        else
            AppBottomNavigationListener.setUnreadConversationCounts(count);
    }

    @Override final
    public void userConfirmed() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUserConfirmed();
            }
        });
    }

    public void userBoughtMembership() {

        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                onUserBoughtMembership();
            }
        });
    }

    private void onUserBoughtMembership() {
        // stub
    }

    @Override
    public void setContentView(final int layoutResID) {

        super.setContentView(layoutResID);
        initializeToolbar();
        navigation = findViewById(R.id.navigation);

        final Intent intent = getIntent();
        if (intent != null && intent.hasExtra(NAV_MENU_ID)) {

            navMenuId = intent.getIntExtra(NAV_MENU_ID, -1);
            Log.i(TAG, "setContentView: MenuId:" + String.valueOf(navMenuId));
        }

        if (navigation != null) {
            navigationListener = AppBottomNavigationListener.subscribe(this);
            navigationListener.refreshSelected();
        }
    }

    @Override
    public void startActivityForResult(Intent intent, final int requestCode) {

        if (requestCode != AppBottomNavigationListener.NAVIGATION_REQUEST)
            intent.putExtra(NAV_MENU_ID, getMenuId());
        super.startActivityForResult(intent, requestCode);
    }
}
