/*
 * Shows an incoming chat request with the sender's name, the request time and an avatar, and
 * offers accept and decline buttons. The host activity must implement RequestActionListener,
 * because onAttach casts the context to it. Accept goes straight to the host. Decline first blocks
 * the conversation on the server, and only a successful reply reaches the host's onDecline. A
 * progress bar shows while that call runs.
 */
package com.taldavo.view.chat;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.api.ApiClient;
import com.taldavo.data.DataCallback;
import com.taldavo.data.chat.DeletedChats;

public class ChatDetailFragmentRequest extends ChatDetailFragmentBase {
    /**
     * Set in onAttach from the host context; both buttons and the decline callback rely on it
     * being non-null.
     */
    private RequestActionListener actionListener;
    private String userAvatar;
    private ProgressBar progressBar;
    private String requestTime;

    public interface RequestActionListener {
        void onAccept(int threadId);

        void onDecline(int threadId);
    }

    /**
     * Shows progress, then asks the server to block the thread. If the call fails or reports
     * false, progress is hidden and the host is not told, so the request stays on screen.
     */
    private void declineRequest(int threadId) {
        setProgressVisible(true);
        ApiClient.getInstance(getContext()).blockConversation(getContext(), threadId, new DataCallback<Boolean>() {
            @Override
            public void updateDataSet(Boolean success) {
                setProgressVisible(false);
                if (success) {
                    actionListener.onDecline(ChatDetailFragmentRequest.this.threadId);
                }
            }

            @Override
            public void failed(String reason) {
                setProgressVisible(false);
            }
        });
    }

    @Override
    public void onAttach(Context context) {
        // The cast throws ClassCastException if the host activity does not implement
        // RequestActionListener.
        actionListener = (RequestActionListener) context;
        super.onAttach(context);
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Opening a request clears any local "deleted" mark for this thread id, so the chat list
        // shows it again on its next load.
        if (getArguments().containsKey("chat_thread_id")) {
            int deletedId = getArguments().getInt("chat_thread_id");
            if (DeletedChats.getInstance(getActivity()).isDeleted(getActivity(), deletedId)) {
                DeletedChats.getInstance(getActivity()).removeDeleted(getActivity(), deletedId);
            }
        }
        if (getArguments().containsKey("chat_request_time")) {
            requestTime = getArguments().getString("chat_request_time");
        }
        if (getArguments().containsKey("user_avatar")) {
            userAvatar = getArguments().getString("user_avatar");
        }
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.chat_detail_request, container, false);
        progressBar = view.findViewById(R.id.progress_bar);
        TextView userNameView = view.findViewById(R.id.userNameView);
        userNameView.setText(userName);
        TextView chatTimeView = view.findViewById(R.id.chatTimeView);
        chatTimeView.setText(requestTime);
        TextView requestTextView = view.findViewById(R.id.chatRequestMessage);
        // The format string receives the sender name; a null name is passed through to
        // String.format as is.
        requestTextView.setText(String.format(getString(R.string.chat_request_format), userName));

        // Without an avatar URL, the image view keeps whatever the layout gives it.
        if (userAvatar != null) {
            ImageView avatarView = view.findViewById(R.id.userAvatarView);
            GlideApp.with(avatarView)
                    .load(userAvatar)
                    .circleCrop()
                    .placeholder(R.drawable.default_profile_circle)
                    .into((ImageView) avatarView);
        }
        view.findViewById(R.id.acceptView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                actionListener.onAccept(threadId);
            }
        });
        view.findViewById(R.id.declineView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                declineRequest(threadId);
            }
        });
        return view;
    }

    /**
     * progressBar is assigned in onCreateView, so this needs the view to exist, including when the
     * decline callback arrives.
     */
    private void setProgressVisible(boolean visible) {
        progressBar.setVisibility(visible ? View.VISIBLE : View.GONE);
    }
}
