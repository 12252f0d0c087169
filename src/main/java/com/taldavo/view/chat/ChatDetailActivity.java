/*
 * Shows one chat thread whose details come entirely from intent extras. On first creation it picks
 * a request, declined or normal chat fragment; the avatar and title open the partner's profile. As
 * the request fragment's listener, it either accepts through the API and swaps in the normal chat
 * fragment, or declines by returning result code 223 with the list position. Back is offered first
 * to a normal chat fragment.
 */
package com.taldavo.view.chat;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentTransaction;

import com.google.android.material.snackbar.Snackbar;
import com.taldavo.AppCompatProgressActivity;
import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.chat.Reply;
import com.taldavo.view.profile.activity.UserProfileActivity;

import java.util.List;

public class ChatDetailActivity extends AppCompatProgressActivity implements ChatDetailFragmentRequest.RequestActionListener {

    /**
     * Taken from the "position" extra, or -1 when the extra is missing; it is sent back with
     * result 223 on decline.
     */
    int listPosition;

    /**
     * Maps by position: isVisible fills is_request, isFromOtherUser fills is_my_request, and
     * isMine fills is_declined.
     */
    public static Intent createIntentFromChat(final Context context, final Reply chat) {
        return createIntent(context, chat.id, chat.partnerUid, chat.getPartnerName(), chat.isVisible(), chat.isFromOtherUser(), chat.isMine(), chat.avatarUrl);
    }

    /**
     * No "position" extra is set here, so listPosition stays -1 unless the caller adds one.
     */
    public static Intent createIntent(final Context context, final int chatThreadId, final String userId,
                                      final String subject, final boolean isRequest, final boolean isMyRequest, final boolean isDeclined, final String avatarUrl) {
        Intent detailIntent = new Intent(context, ChatDetailActivity.class);
        detailIntent.putExtra("chat_thread_id", chatThreadId);
        detailIntent.putExtra("user_name", subject);
        detailIntent.putExtra("is_request", isRequest);
        detailIntent.putExtra("is_my_request", isMyRequest);
        detailIntent.putExtra("is_declined", isDeclined);
        detailIntent.putExtra("user_avatar", avatarUrl);
        detailIntent.putExtra("user_id", userId);
        return detailIntent;
    }

    @Override
    protected void initializeProgressViews() {

    }

    @Override
    public void onAccept(final int chatThreadId) {
        // On success, the request fragment is replaced by the normal chat fragment with the same
        // extras.
        ApiClient.getInstance(this).acceptConversation(ChatDetailActivity.this, chatThreadId, new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean accepted) {
                // A refused accept keeps the request screen, as a failed one does.
                if (!accepted) {
                    failed(null);
                    return;
                }
                Fragment fragment = new ChatDetailFragment();
                fragment.setArguments( getIntent().getExtras() );

                final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
                transaction.replace(R.id.chat_detail_container, fragment);
                transaction.commit();
            }

            @Override
            public void failed(String reason) {
                // Only a snackbar is shown; the request fragment stays, so the user can try again.
                Snackbar.make(findViewById(R.id.chat_detail_container), "Failed", Snackbar.LENGTH_SHORT).show();
            }
        });
    }

    @Override
    public void onDecline(int chatThreadId) {
        Intent intent = new Intent();
        intent.putExtra("position", listPosition);
        // 223 is the result code the caller receives for a declined request, together with the row
        // position.
        setResult(223, intent);

        finish();
    }

    @Override
    public void onBackPressed() {
        // The first ChatDetailFragment found decides; when it handles the back press, the activity
        // stays open.
        boolean handledByFragment = false;
        List<Fragment> fragments = getSupportFragmentManager().getFragments();
        for (Fragment fragment : fragments) {
            if (fragment instanceof ChatDetailFragment) {
                handledByFragment = ((ChatDetailFragment) fragment).handleBackPress();
                break;
            }
        }

        if (!handledByFragment) {
            super.onBackButtonPressed();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_chat_detail);

        listPosition = getIntent().getIntExtra("position", -1);

        final String userName = getIntent().getStringExtra("user_name");
        ImageView userProfileImageView = findViewById(R.id.profile_picture);
        final String userId = getIntent().getStringExtra("user_id");
        // Taps within 1000 ms of the last accepted one are ignored, so the profile screen is not
        // opened twice.
        userProfileImageView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                else{
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                Intent userProfileIntent = UserProfileActivity.createIntent(v.getContext(), userId);
                startActivity(userProfileIntent);
            }
        });
        final String avatarUrl = getIntent().getStringExtra("user_avatar");
        GlideApp.with(userProfileImageView)
                .load(avatarUrl)
                .circleCrop()
                .placeholder(R.drawable.default_profile_circle)
                .into(userProfileImageView);

        TextView userNameTextView = findViewById(R.id.title_view);
        userNameTextView.setText(userName);
        userNameTextView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;
            @Override
            public void onClick(View v) {

                if (SystemClock.elapsedRealtime() - lastClickTime < 1000){
                    return;
                }
                else{
                    lastClickTime = SystemClock.elapsedRealtime();
                }

                Intent userProfileIntent = UserProfileActivity.createIntent(v.getContext(), userId);
                startActivity(userProfileIntent);
            }
        });

        // On recreation the fragment manager restores the existing fragment, so adding one again
        // would stack a duplicate.
        if (savedInstanceState == null) {
            Fragment fragment;
            final boolean isRequest = getIntent().getBooleanExtra("is_request", false);
            // The request flag is checked before the declined flag, so a thread marked as both
            // shows the request fragment.
            if ( isRequest ) {
                fragment = new ChatDetailFragmentRequest();
            }
            else if ( getIntent().getBooleanExtra("is_declined", false)) {
                fragment = new ChatDetailFragmentDeclined();
            }
            else {
                fragment = new ChatDetailFragment();
            }
            fragment.setArguments(getIntent().getExtras());

            final FragmentTransaction transaction = getSupportFragmentManager().beginTransaction();
            transaction.add(R.id.chat_detail_container, fragment);
            transaction.commit();
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        switch (item.getItemId()) {
            case android.R.id.home:
            {
                // Home navigates up to the chat list instead of only finishing this screen.
                final Intent intent = new Intent(this, ChatListActivity.class);
                navigateUpTo(intent);
                return true;
            }
        }

        return super.onOptionsItemSelected(item);
    }
}
