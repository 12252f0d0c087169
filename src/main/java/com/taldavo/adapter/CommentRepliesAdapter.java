/*
 * Shows a comment's replies inside the comment row, reusing the shared comment binding. Taps on a
 * reply are reported to the ReplyClickListener. A tap is ignored when the previous accepted tap on
 * that row was less than a second earlier.
 */
package com.taldavo.adapter;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.taldavo.R;
import com.taldavo.data.post.Reply;

import java.util.ArrayList;
import java.util.List;

public class CommentRepliesAdapter extends BaseCommentAdapter<CommentRepliesAdapter.ReplyViewHolder, Reply> {

    private ReplyClickListener listener;

    CommentRepliesAdapter(Reply reply, ReplyClickListener listener) {
        // Wraps a single reply in a one-element list, which is how a collapsed comment shows only
        // its first reply.
        this(new ArrayList<Reply>() {{
            add(reply);
        }}, listener);
    }

    /**
     * Takes a raw List. Its elements must be Reply objects, because the binding casts each one to
     * Reply.
     */
    CommentRepliesAdapter(List items, ReplyClickListener listener) {
        super(items);
        this.listener = listener;
    }

    @Override
    public ReplyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item_details, parent, false);
        return new ReplyViewHolder(itemView);
    }

    @Override
    public void onBindViewHolder(final ReplyViewHolder holder, int position) {
        super.bindComment(holder, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                // lastClickTime belongs to the listener built on this bind and starts at 0, so a
                // rebind resets the one-second window.
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                listener.onReplyClick(holder.comment);
            }
        });
    }

    static class ReplyViewHolder extends BaseCommentAdapter.BaseCommentViewHolder<Reply> {

        ReplyViewHolder(View view) {
            super(view);
        }
    }

    public interface ReplyClickListener {
        void onReplyClick(Reply reply);
    }
}
