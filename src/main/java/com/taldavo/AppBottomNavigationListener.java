package com.taldavo;

import android.app.Activity;
import android.content.Intent;

import com.aurelhubert.ahbottomnavigation.AHBottomNavigation;
import com.aurelhubert.ahbottomnavigation.AHBottomNavigationAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.TokenStore;
import com.taldavo.view.chat.ChatListActivity;
import com.taldavo.view.community.CommunityActivity;
import com.taldavo.view.notifications.NotificationActivity;
import com.taldavo.view.profile.activity.MyUserProfileActivity;

public class AppBottomNavigationListener implements AHBottomNavigation.OnTabSelectedListener {

    static final int NAVIGATION_REQUEST = 1813;
    public static int unreadConversationCount = -1;
    final private BottomNavigationActivity mNavigationActivity;
    private static int unreadNotificationCount = -1;
    private boolean isUpdating;
    private AHBottomNavigationAdapter navigationAdapter;

    private AppBottomNavigationListener(final BottomNavigationActivity activity) {

        mNavigationActivity = activity;
        setupNavigation(activity);

        final String token = TokenStore.getInstance().getToken();
        if (token == null || token.equals(""))
            return;

        if (unreadConversationCount != -1)
            setChatBadgeCount(unreadConversationCount);
        else
            requestChatBadge();

        if (unreadNotificationCount != -1)
            setMenuBadge(unreadNotificationCount, R.id.navigation_notifications);
        else
            requestUnseenNotificationsCount();
    }

    private int getPosition(final int menuId) {

        if (menuId > 0)
            return navigationAdapter.getPositionByMenuId(menuId);

        return 0;
    }

    private int getMenuId(final int position) {
        return navigationAdapter.getMenuItem(position).getItemId();
    }

    private void requestUnseenNotificationsCount() {

        ApiClient.getInstance(mNavigationActivity.getActivity()).getUnseenNotificationsCount(mNavigationActivity.getActivity(), new DataCallback<Integer>() {
            @Override
            public void failed(String errorMessage) {
                AppBottomNavigationListener.this.failed(errorMessage);
            }

            @Override
            public void updateDataSet(Integer result) {

                unreadNotificationCount = result;
                setMenuBadge(result, R.id.navigation_notifications);
            }
        });
    }

    private void setMenuBadge(int count, int menuID) {

        final AHBottomNavigation bottomNavigation = mNavigationActivity.getBottomNavigationView();

        if (bottomNavigation == null)
            return;

        final int position = getPosition(menuID);

        if (count == 0)
            bottomNavigation.setNotification("", position);
        else
            bottomNavigation.setNotification(count < 100 ? String.valueOf(count) : "99+", position);
    }

    public static void setUnreadConversationCounts(final int count) {
        unreadConversationCount = count;
    }

    private void setupNavigation(final BottomNavigationActivity activity) {

        final AHBottomNavigation bottomNavigation = activity.getBottomNavigationView();

        if (bottomNavigation == null)
            return;

        navigationAdapter = new AHBottomNavigationAdapter(activity.getActivity(), R.menu.navigation);
        navigationAdapter.setupWithBottomNavigation(bottomNavigation);

        bottomNavigation.setCurrentItem(getPosition(activity.getMenuId()));
        bottomNavigation.setAccentColor(activity.getActivity().getResources().getColor(R.color.colorAccent));
        bottomNavigation.setDefaultBackgroundColor(activity.getActivity().getResources().getColor(R.color.bg));
        bottomNavigation.setOnTabSelectedListener(this);
    }

    static AppBottomNavigationListener subscribe(final BottomNavigationActivity activity) {
        return new AppBottomNavigationListener(activity);
    }

    @Override
    public boolean onTabSelected(int position, boolean wasSelected) {

        if (isUpdating)
            return true;

        isUpdating = true;
        Class selectedActivity = null;

        switch (getMenuId(position)) {
            case R.id.navigation_dashboard:
                selectedActivity = MainActivity.class;
                break;
            case R.id.navigation_community:
                selectedActivity = CommunityActivity.class;
                break;
            case R.id.navigation_notifications:
                selectedActivity = NotificationActivity.class;
                break;
            case R.id.navigation_chat:
                selectedActivity = ChatListActivity.class;
                break;
            case R.id.navigation_profile:
                selectedActivity = MyUserProfileActivity.class;
                break;
        }

        if (selectedActivity != null && (selectedActivity != mNavigationActivity.getClass() || getMenuId(position) != mNavigationActivity.getMenuId())) {

            startActivity(selectedActivity);

            if (!(mNavigationActivity.getActivity() instanceof MainActivity)
                    && !(mNavigationActivity.getActivity() instanceof CommunityActivity)
                    && !(mNavigationActivity.getActivity() instanceof NotificationActivity)
                    && !(mNavigationActivity.getActivity() instanceof ChatListActivity)
                    && !(mNavigationActivity.getActivity() instanceof MyUserProfileActivity))
                mNavigationActivity.getActivity().finish();
        } else
            selectedActivity = null;

        isUpdating = false;

        return selectedActivity != null;
    }

    void refresh() {

        isUpdating = true;
        requestUnseenNotificationsCount();
        requestChatBadge();
        mNavigationActivity.getBottomNavigationView().setCurrentItem(getPosition(mNavigationActivity.getMenuId()));
        isUpdating = false;
    }

    void refreshSelected() {

        isUpdating = true;
        mNavigationActivity.getBottomNavigationView().setCurrentItem(getPosition(mNavigationActivity.getMenuId()));
        isUpdating = false;
    }

    public void requestChatBadge() {
        // request unseen messages count
        ApiClient.getInstance(mNavigationActivity.getActivity()).getUnseenMessagesCount(mNavigationActivity.getActivity(), new DataCallback<Integer>() {
            @Override
            public void failed(String errorMessage) {
                AppBottomNavigationListener.this.failed(errorMessage);
            }

            @Override
            public void updateDataSet(final Integer count) {
                setChatBadgeCount(count);
            }
        });
    }

    public void setChatBadgeCount(final int count) {

        unreadConversationCount = count;
        setMenuBadge(count, R.id.navigation_chat);
    }

    void startActivity(final Class<?> selectedActivity) {

        final Activity activity = mNavigationActivity.getActivity();
        final Intent intent = new Intent(activity, selectedActivity);
        intent.setFlags(Intent.FLAG_ACTIVITY_REORDER_TO_FRONT);
        activity.startActivityForResult(intent, NAVIGATION_REQUEST);
    }

    public void failed(final String errorMessage) {
        // stub
    }

    public interface BottomNavigationActivity {

        Activity getActivity();

        AHBottomNavigation getBottomNavigationView();

        int getMenuId();
    }
}
