/*
 * Paged notification list. onCreate asks for page 1 without a cursor. Every answer arrives in
 * updateDataSet, which keeps the page as currentPage and merges it into the adapter, and the
 * endless scroll listener asks for the next page with that stored cursor. A tapped row and the
 * mark-all button call the API and clear the new marks in the adapter only once the call succeeds.
 */
package com.taldavo.view.notifications;

import android.os.Bundle;
import android.view.View;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.AppCompatNavProgressActivity;
import com.taldavo.EndlessRecyclerViewScrollListener;
import com.taldavo.R;
import com.taldavo.adapter.NotificationAdapter;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.items.Item;
import com.taldavo.data.items.ItemPage;

import java.util.ArrayList;

/**
 * The notifications tab: the user's notifications page by page, new ones marked; tapping one
 * marks it seen, the button marks all of them seen.
 */
public class NotificationActivity extends AppCompatNavProgressActivity implements DataCallback<ItemPage>, NotificationAdapter.OnItemClickListener {

    private NotificationAdapter adapter;
    private ItemPage currentPage;
    /**
     * Set only by failed; once true, no further page is requested while this screen lives.
     */
    private boolean endReached;
    private View emptyView;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_notification);
        initializeProgressViews();

        emptyView = findViewById(R.id.notifications_empty);
        final RecyclerView list = findViewById(R.id.notification_list);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        list.setLayoutManager(layoutManager);
        // Starts empty; rows arrive only through applyUpdate.
        adapter = new NotificationAdapter(new ArrayList<Item>(), this);
        list.setAdapter(adapter);
        list.addOnScrollListener(new EndlessRecyclerViewScrollListener(layoutManager) {
            @Override
            public void onLoadMore(int page, int totalItemsCount, RecyclerView view) {
                // The cursor is the next_page_url of the last page; "null" there ends the paging.
                if (!endReached)
                    ApiClient.getInstance(NotificationActivity.this).getNotifications(NotificationActivity.this, NotificationActivity.this, page + 1, currentPage.cursor);
            }
        });
        findViewById(R.id.notifications_mark_all).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                ApiClient.getInstance(NotificationActivity.this).markAllNotificationsSeen(NotificationActivity.this, new SeenCallback() {
                    @Override
                    public void updateDataSet(Boolean seen) {
                        // Every new mark is cleared on the device, and only after the server has
                        // confirmed.
                        adapter.clearSelection();
                    }
                });
            }
        });
        showProgress(true);
        ApiClient.getInstance(this).getNotifications(this, this, 1, null);
    }

    @Override
    public void updateDataSet(ItemPage page) {
        showProgress(false);
        currentPage = page;
        adapter.applyUpdate(page);
        // Checked after the merge, so the empty view reflects every row loaded so far, not just
        // this page.
        emptyView.setVisibility(adapter.getItemCount() == 0 ? View.VISIBLE : View.GONE);
    }

    @Override
    public void failed(String message) {
        showProgress(false);
        // Any failure, the first page included, stops all further paging.
        endReached = true;
    }

    @Override
    public void onItemClick(final Item item) {
        ApiClient.getInstance(this).markNotificationSeen(this, item.itemId, new SeenCallback() {
            @Override
            public void updateDataSet(Boolean seen) {
                // Only the tapped row loses its new mark, and only after the server has confirmed.
                adapter.deselect(item.itemId);
            }
        });
    }

    /** Marking fails silently; the rows stay new then. */
    private abstract static class SeenCallback implements DataCallback<Boolean> {
        @Override
        public void failed(String message) {
        }
    }

    @Override
    protected void initializeProgressViews() {
        // Fills the base class fields with the container and the progress bar; onCreate calls this
        // right after setContentView and before the first showProgress.
        mContainerView = findViewById(R.id.main_container);
        mProgressView = findViewById(R.id.progress_bar);
    }

    @Override
    public int getMenuId() {
        return R.id.navigation_notifications;
    }
}
