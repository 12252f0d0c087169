/*
 * Binds the rows shared by comments and replies from one list of Content items. Subclasses create
 * the holder and call bindComment with the row's position from their own binding. Afterwards they
 * can read holder.comment, which bindComment has just set to that row's item.
 */
package com.taldavo.adapter;

import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.R;
import com.taldavo.data.post.Content;
import com.taldavo.util.AppUtils;

import java.util.List;

/**
 * Binds the fields shared by comments and replies: nickname, text and relative date. Subclasses bind
 * their own extra views on top of this.
 */
public abstract class BaseCommentAdapter<VH extends BaseCommentAdapter.BaseCommentViewHolder, CM extends Content> extends RecyclerView.Adapter<VH> {

    /**
     * Package-visible so that a subclass can swap in a new list for a first page. The count and
     * the binding always read whichever list is current at the time.
     */
    List<CM> items;

    public BaseCommentAdapter(List<CM> items) {
        this.items = items;
    }

    public void bindComment(VH holder, int position) {
        final Content item = items.get(position);

        holder.usernameView.setText(item.getNickname());
        holder.commentTextView.setText(item.getContent());
        holder.dateView.setText(AppUtils.getRelativeTimeShort(item.getPublishedAt()));

        // Stored so that click handlers built later in the subclass's bind can report the bound
        // item without capturing the position.
        holder.comment = (CM) item;
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public static abstract class BaseCommentViewHolder<CM> extends RecyclerView.ViewHolder {
        public CM comment;

        final TextView usernameView;
        final TextView commentTextView;
        final TextView dateView;

        BaseCommentViewHolder(View view) {
            super(view);
            usernameView = view.findViewById(R.id.commenter_username);
            commentTextView = view.findViewById(R.id.comment_text);
            dateView = view.findViewById(R.id.comment_date);
        }
    }
}
