/*
 * Shows a page of comments, each with its replies in a nested list. A comment with two or more
 * replies first shows only the first reply and an expand control. Tapping the control swaps in all
 * replies and records the comment's row id, so later binds of that comment stay expanded. Page 1
 * replaces the comments and later pages append. Comment taps are reported with a one-second guard
 * against repeats.
 */
package com.taldavo.adapter;

import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.data.post.Comment;
import com.taldavo.data.post.CommentPage;
import com.taldavo.data.post.Reply;

import java.util.HashSet;
import java.util.List;

public class CommentsAdapter extends BaseCommentAdapter<CommentsAdapter.CommentViewHolder, Comment> {
    private final CommentClickListener commentListener;
    private final CommentRepliesAdapter.ReplyClickListener replyListener;
    /**
     * Row ids of comments whose replies were expanded. Entries are never removed, so they outlast
     * page-1 reloads and recycling.
     */
    private final HashSet<Integer> expandedIds = new HashSet<>();


    public CommentsAdapter(List<Comment> items,
                           CommentClickListener commentListener,
                           CommentRepliesAdapter.ReplyClickListener replyClickListener
                           ) {
        super(items);
        this.commentListener = commentListener;
        this.replyListener = replyClickListener;
    }

    /**
     * Page 1 replaces the shared list with one full refresh. Other pages append with one insert
     * per comment.
     */
    public void onCommentsUpdate(CommentPage commentList) {
        if (commentList.page == 1) {
            items = commentList.items;
            notifyDataSetChanged();
        } else {
            addComments(commentList.items);
        }
    }

    @Override
    public CommentViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.comment_item, parent, false);
        CommentViewHolder holder = new CommentViewHolder(itemView);
        // Each nested list gets its own layout manager, because RecyclerView does not allow one
        // LayoutManager to be shared between lists.
        LinearLayoutManager layoutManager = new LinearLayoutManager(parent.getContext());
        holder.replyListView.setLayoutManager(layoutManager);
        return holder;
    }

    private void addComments(List<Comment> items) {
        for (Comment comment : items) {
            addComment(comment);
        }
    }

    private void addComment(Comment item) {
        this.items.add(item);
        notifyItemInserted(this.items.size()-1);
    }

    @Override
    public void onBindViewHolder(final CommentViewHolder holder, int position) {
        super.bindComment(holder, position);

        CommentRepliesAdapter replyAdapter = null;
        // getReplies must not return null, because its size is read directly.
        List<Reply> replies = holder.comment.getReplies();
        int replyCount = replies.size();
        // For example, 3 replies on a comment not yet expanded give an adapter over just the first
        // reply, with the expand control visible. One reply never shows the control, and zero
        // replies hide both views.
        if (replyCount > 0) {
            if (replyCount == 1) {
                replyAdapter = new CommentRepliesAdapter(replies.get(0), replyListener);
                holder.expandAllView.setVisibility(View.GONE);
            } else {
                // collapse replies
                if (expandedIds.contains(holder.comment.getRowId())) {
                    holder.expandAllView.setVisibility(View.GONE);
                    replyAdapter = new CommentRepliesAdapter(replies, replyListener);
                } else {
                    replyAdapter = new CommentRepliesAdapter(replies.get(0), replyListener);
                    holder.expandAllView.setVisibility(View.VISIBLE);
                }
            }
            holder.replyListView.setVisibility(View.VISIBLE);
        } else {
            holder.replyListView.setVisibility(View.GONE);
            holder.expandAllView.setVisibility(View.GONE);
        }

        // With no replies, the adapter is null, which removes any adapter left from the row's
        // previous comment.
        holder.replyListView.setAdapter(replyAdapter);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                commentListener.onCommentClick(holder.comment);
            }
        });
        // Shows the full reply list in place without rebinding the comment. The row id is saved so
        // that the next bind builds the expanded adapter too.
        holder.expandAllView.setOnClickListener(new View.OnClickListener() {
            private long lastClickTime;

            @Override
            public void onClick(View v) {
                if (SystemClock.elapsedRealtime() - lastClickTime < 1000) {
                    return;
                }
                lastClickTime = SystemClock.elapsedRealtime();
                CommentRepliesAdapter subReplyAdapter = new CommentRepliesAdapter(holder.comment.getReplies(), replyListener);
                holder.replyListView.setAdapter(subReplyAdapter);
                holder.expandAllView.setVisibility(View.GONE);
                expandedIds.add(holder.comment.getRowId());
            }
        });
    }

    public static class CommentViewHolder extends BaseCommentAdapter.BaseCommentViewHolder<Comment> {
        final View expandAllView;
        final RecyclerView replyListView;

        CommentViewHolder(View view) {
            super(view);
            expandAllView = view.findViewById(R.id.expand_all_replies);
            replyListView = view.findViewById(R.id.reply_list);
        }
    }

    public interface CommentClickListener {
        void onCommentClick(Comment comment);
    }
}
