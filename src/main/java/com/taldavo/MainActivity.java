/*
 * Builds the dashboard. A tab group swaps the feed fragment in one container, and a button opens
 * NewPostActivity. Every resume opens a post or conversation left in PendingTarget. Category taps
 * open PostsActivity for that category, and the progress views come from main_container and
 * progress_bar.
 */
package com.taldavo;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.RadioGroup;

import androidx.fragment.app.Fragment;

import com.taldavo.data.post.PostCategory;
import com.taldavo.view.post.NewPostActivity;
import com.taldavo.view.post.PostCategoryFragment;
import com.taldavo.view.post.PostDetailsActivity;
import com.taldavo.view.post.PostFragment;
import com.taldavo.view.post.PostsActivity;

import com.taldavo.api.ConversationApi;
import com.taldavo.api.navigation.PendingTarget;
import com.taldavo.data.DataCallback;
import com.taldavo.data.chat.Message;
import com.taldavo.view.chat.ChatDetailActivity;

/**
 * The dashboard tab, opened after the login: the feed with its newest posts, the top posts of
 * the week, month or all time, and the categories; and the way to a new post.
 */
public class MainActivity extends AppCompatNavProgressActivity implements PostCategoryFragment.OnCategoryInteractionListener {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        // Called after setContentView, since it looks up views of this layout.
        initializeProgressViews();

        final RadioGroup tabs = findViewById(R.id.feed_tabs);
        // RadioGroup.check calls its listener twice, so the first feed is shown before the listener is set.
        if (savedInstanceState == null) {
            tabs.check(R.id.feed_tab_newest);
            showFeed(R.id.feed_tab_newest);
        }
        // The listener is set after the first feed is shown, so only later tab changes trigger
        // showFeed.
        tabs.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {
                showFeed(checkedId);
            }
        });
        findViewById(R.id.feed_new_post).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                startActivity(new Intent(MainActivity.this, NewPostActivity.class));
            }
        });
    }

    /** The newest posts are PostFragment's filter without arguments; top starts with the week. */
    private void showFeed(int tab) {
        final Fragment feed;
        if (tab == R.id.feed_tab_top)
            feed = PostFragment.newInstance(getString(R.string.post_filter_week_key), true);
        else if (tab == R.id.feed_tab_categories)
            feed = PostCategoryFragment.newInstance();
        else
            feed = new PostFragment();
        // replace removes the previous feed fragment, so the container always holds one feed.
        getSupportFragmentManager().beginTransaction().replace(R.id.feed_container, feed).commit();
    }

    @Override
    public void onCategoryInteraction(PostCategory item) {
        startActivity(PostsActivity.createIntent(this, item.id, item.name));
    }

    /** Opens the conversation or post that an opened push notification asked for, once. */
    @Override
    protected void onResume() {
        super.onResume();
        // Both ids are read and the target is cleared before anything starts, so a later resume
        // does not open the same target again. A value of -1 means no target.
        int conversationId = PendingTarget.getInstance().conversationId;
        int entryId = PendingTarget.getInstance().entryId;
        PendingTarget.getInstance().clear();
        // The post screen starts at once. The conversation is fetched first and its chat screen
        // opens only when the answer arrives, so it ends up on top when both ids are set.
        if (entryId != -1)
            startActivity(PostDetailsActivity.getIntent(this, entryId));
        if (conversationId != -1) {
            ConversationApi.getInstance(this).fetchConversation(this, conversationId, new DataCallback<Message>() {
                @Override
                public void updateDataSet(Message chat) {
                    startActivity(ChatDetailActivity.createIntentFromChat(MainActivity.this, chat));
                }

                // A failed fetch opens nothing.
                @Override
                public void failed(String reason) {
                }
            });
        }
    }

    @Override
    protected void initializeProgressViews() {
        mContainerView = findViewById(R.id.main_container);
        mProgressView = findViewById(R.id.progress_bar);
    }

    @Override
    public int getMenuId() {
        // Marks the dashboard item in the navigation.
        return R.id.navigation_dashboard;
    }
}
