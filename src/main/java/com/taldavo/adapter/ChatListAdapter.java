/*
 * Shows the user's chat list, one Message per row, with partner name, last-message label, detail
 * text and a circular avatar. Unread chats bind in bold with a visible badge, and the last row
 * hides its divider. Pages arrive through onChatsLoaded: page 1 replaces the list and later pages
 * are appended, with chats named in the deleted-id set skipped. Single rows change through
 * onChatUpdated, replaceChat and the remove methods, which find chats by id with a linear scan.
 */
package com.taldavo.adapter;

import android.graphics.Typeface;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.Message;
import com.taldavo.data.chat.MessageList;

import java.util.ArrayList;
import java.util.List;
import java.util.Set;

public class ChatListAdapter extends RecyclerView.Adapter<ChatListAdapter.ChatListViewHolder> {


    /**
     * Starts as the caller's list, since the constructor keeps the reference. It is replaced by
     * the loaded list whenever page 1 arrives.
     */
    private List<Message> chats;
    private final ChatListItemClickListener listener;

    /**
     * Removes the row and animates just that change. When the removed row was the last one, the
     * new last row is rebound so that its divider hides; for example, with 3 rows, removing
     * position 2 rebinds position 1.
     */
    public void removeAt(int position) {
        chats.remove(position);
        notifyItemRemoved(position);
        // The row above becomes the last one and hides its divider line.
        if (position > 0 && position == chats.size()) {
            notifyItemChanged(position - 1);
        }
    }

    /**
     * Only the first chat with a matching id is removed. An unknown id leaves the list untouched.
     */
    public void removeByChatId(int chatId) {
        for (int i=0; i<chats.size(); i++) {
            if (chats.get(i).id == chatId) {
                removeAt(i);
                break;
            }
        }
    }

    public Message getChat(int position) {
        return chats.get(position);
    }

    /**
     * Returns -1 when no chat has the id, which is the value replaceChat checks for.
     */
    public int indexOfChatId(int chatId) {
        int position = -1;
        for (int i=0; i<chats.size(); i++) {
            if (chats.get(i).id == chatId) {
                position = i;
                break;
            }
        }

        return position;
    }

    public boolean containsChatId(int chatId) {
        boolean contains = false;
        for (int i=0; i<chats.size(); i++) {
            if (chats.get(i).id == chatId) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    public interface ChatListItemClickListener {
        void onChatClick(Message data, int position);
    }

    public ChatListAdapter(List<Message> items, ChatListItemClickListener listener) {
        chats = items;
        this.listener = listener;
    }

    @Override
    public void onBindViewHolder(final ChatListViewHolder holder, int position) {
        final Message chatData = chats.get(position);
        holder.chat = chatData;

        holder.nameView.setText(chatData.getPartnerName());
        holder.lastMessageView.setText(chatData.getLabel());
        holder.dateView.setText(chatData.getDetail());
        // Clears the recycled row's previous avatar before the new load starts.
        holder.avatarView.setImageBitmap(null);
        GlideApp
                .with(holder.avatarView)
                .load(chatData.getAvatarUrl())
                .placeholder(R.drawable.default_profile_circle)
                .circleCrop()
                .into(holder.avatarView);

        if (chatData.hasNewMessages) {
            holder.lastMessageView.setTypeface(null, Typeface.BOLD);
            holder.nameView.setTypeface(null, Typeface.BOLD);
            holder.badgeView.setVisibility(View.VISIBLE);
        } else {
            holder.rootView.setBackground(null);
            holder.lastMessageView.setTypeface(null, Typeface.NORMAL);
            holder.nameView.setTypeface(null, Typeface.NORMAL);
            holder.badgeView.setVisibility(View.INVISIBLE);
        }
        // The click reports the holder's current chat and adapter position at click time, not at
        // bind time. Earlier removals therefore do not shift the reported position.
        holder.rootView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (listener != null) {
                    listener.onChatClick(holder.chat, holder.getAdapterPosition());
                }
            }
        });

        // Only the row at the end of the list hides its divider, so removals and appends must
        // rebind the old last row to keep this right.
        if (position == getItemCount()-1) {
            holder.splitLineView.setVisibility(View.GONE);
        } else {
            holder.splitLineView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public ChatListViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_list_content, parent, false);
        return new ChatListViewHolder(view);
    }

    /**
     * Adds without notifying. The caller sends one full refresh once all items are in.
     */
    private void appendChat(Message item) {
        chats.add(item);
    }

    @Override
    public int getItemCount() {
        return chats.size();
    }

    /**
     * A null deletedIds set means no filtering is done.
     */
    public void onChatsLoaded(MessageList chatList, Set<String> deletedIds) {
        List<Message> data;
        if (deletedIds == null) {
            data = chatList.items;
        } else {
            data = filterDeleted(chatList.items, deletedIds);
        }
        // Page 1 replaces the whole list, so a reload drops any chats appended earlier. Any other
        // page number appends in arrival order.
        if (chatList.page == 1) {
            chats = data;
        } else {
            appendChats(data);
        }
        // A full refresh is sent in both cases, so dividers and positions are rebound for every
        // row.
        notifyDataSetChanged();
    }

    private List<Message> filterDeleted(List<Message> items, Set<String> deletedIds) {
        List<Message> filteredItems = new ArrayList<>();
        for (Message message: items) {
            // Deleted chats are matched by the id's decimal string, for example id 42 matches
            // "42".
            if (deletedIds.contains(String.valueOf(message.id))) {
                continue;
            }

            filteredItems.add(message);
        }

        return filteredItems;
    }

    private void appendChats(List<Message> items) {
        for (Message message : items) {
            appendChat(message);
        }
    }

    /**
     * Updates the matching chat in place and marks it unread, so it binds bold with a badge. If no
     * id matches, the list is unchanged.
     */
    public void onChatUpdated(ChatEntry data) {
        // Only the first matching chat is updated. It keeps its position in the list rather than
        // moving to the top.
        for (int i=0; i<chats.size(); i++) {
            Message chatMessage = chats.get(i);
            if (chatMessage.id == data.getChatId()) {
                // The literal false and the sender's nickname are passed through to Message as
                // given.
                chatMessage.setLabelAndDetail(
                        data.getText(),
                        data.getTime(),
                        false,
                        data.getSender().getNickname());
                chatMessage.hasNewMessages = true;
                notifyItemChanged(i);
                break;
            }
        }
    }

    /**
     * A response whose id is not in the list is dropped, not appended.
     */
    public void replaceChat(Message response) {
        int index = indexOfChatId(response.id);
        if (index != -1) {
            chats.set(index, response);
            notifyItemChanged(index);
        }
    }

    public class ChatListViewHolder extends RecyclerView.ViewHolder {
        final View rootView;

        final TextView nameView;
        final TextView lastMessageView;
        final TextView dateView;
        final ImageView avatarView;
        final View splitLineView;
        final View badgeView;

        Message chat;

        ChatListViewHolder(View itemView) {
            super(itemView);
            this.rootView = itemView;
            nameView = itemView.findViewById(R.id.userNameView);
            lastMessageView = itemView.findViewById(R.id.lastChatText);
            dateView = itemView.findViewById(R.id.lastChatDate);
            avatarView = itemView.findViewById(R.id.userAvatarView);
            splitLineView = itemView.findViewById(R.id.split_line);
            badgeView = itemView.findViewById(R.id.badge_view);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + nameView.getText() + "'";
        }
    }
}
