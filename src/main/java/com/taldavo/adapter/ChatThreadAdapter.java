/*
 * Shows one chat thread as a list of ContactItem messages. Each row is text, a styled notice built
 * from a format string, or an image attachment. Rows with isResponse sit at the start edge on the
 * response background and show a name; all other rows sit at the end edge with the name hidden. An
 * attachment image loads at once when its id is in loadedAttachmentIds; otherwise the row shows a
 * button that loads it on tap. Message and image taps reach the ChatThreadClickListener through
 * one shared handler that reads the tapped view's tag. Page 1 replaces the messages, later pages
 * append, and prependMessage inserts at the top.
 */
package com.taldavo.adapter;

import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.load.model.GlideUrl;
import com.bumptech.glide.load.model.LazyHeaders;
import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.data.RequestHeaders;
import com.taldavo.data.chat.ContactItem;
import com.taldavo.data.chat.ContactList;

import java.util.HashMap;
import java.util.List;
import java.util.Set;

public class ChatThreadAdapter extends RecyclerView.Adapter<ChatThreadAdapter.ChatMessageViewHolder> {

    public interface ChatThreadClickListener {
        void onMessageClick(ContactItem message);
    }

    /**
     * Starts as the list passed to the constructor and is replaced by a page-1 update.
     */
    private List<ContactItem> messages;
    private String selfName;
    private String otherName;
    private final ChatThreadClickListener clickListener;
    /**
     * Attachment ids whose images load without a tap. The adapter only reads this set and never
     * adds to it.
     */
    private final Set<String> loadedAttachmentIds;

    /**
     * Each format is given two string arguments: the name and then the notice text.
     */
    private String selfFormat;
    private String otherFormat;
    private String baseUrl;

    /**
     * A single instance serves every row. It works only because every view it is attached to has
     * its ContactItem set as the tag.
     */
    private View.OnClickListener itemClickHandler;

    public ChatThreadAdapter(String selfName, String otherName,
                             List<ContactItem> initMessages,
                             ChatThreadClickListener clickListener,
                             String baseUrl,
                             Set<String> loadedAttachmentIds,
                             String selfFormat, String otherFormat) {
        this.selfName = selfName;
        this.otherName = otherName;
        this.messages = initMessages;
        this.clickListener = clickListener;
        this.loadedAttachmentIds = loadedAttachmentIds;
        this.selfFormat = selfFormat;
        this.otherFormat = otherFormat;
        itemClickHandler = new MessageClickListener();
        this.baseUrl = baseUrl;
    }

    /**
     * A linear scan by id that returns on the first match.
     */
    public boolean containsMessageId(int mid) {
        boolean contains = false;
        for (int i=0; i < messages.size(); i++) {
            if (messages.get(i).id == mid) {
                contains = true;
                break;
            }
        }

        return contains;
    }

    @Override
    public void onBindViewHolder(@NonNull final ChatMessageViewHolder holder, int position) {
        final ContactItem message = messages.get(position);
        holder.message = message;

        String username;
        if (message.isResponse) {
            username = selfName;
        } else {
            username = otherName;
        }

        // Every optional view is hidden and cleared first, because a recycled holder may still
        // show the previous message's image, gift or text.
        holder.showAttachmentButton.setVisibility(View.GONE);
        holder.attachmentImageView.setImageBitmap(null);
        holder.attachmentImageView.setVisibility(View.GONE);
        holder.presentImageView.setImageBitmap(null);
        holder.presentImageView.setVisibility(View.GONE);
        holder.messageView.setVisibility(View.GONE);
        // An attachmentId equal to the string "null" marks a message with no attachment. The field
        // must not be null itself, since equals is called on it.
        if (message.attachmentId.equals("null")) {
            holder.messageView.setVisibility(View.VISIBLE);
            // A notice that is null or equals the string "null" means a plain text message.
            // Anything else renders as an italic notice through the format.
            if (message.notice == null || message.notice.equals("null")) {
                holder.messageView.setTypeface(null);
                holder.messageView.setText(message.text);
            } else {
                // Adds italic on top of the current typeface. The plain branch above resets the
                // typeface, so a recycled row does not stay italic.
                holder.messageView.setTypeface(holder.messageView.getTypeface(), Typeface.ITALIC);
                String format = selfFormat;
                if (!message.isResponse) {
                    format = otherFormat;
                }
                username = selfName;
                holder.messageView.setText(
                        String.format(format,
                                selfName,
                                message.notice
                        ));
            }
            // The gift image is shown only for text rows whose presentUrl is not null.
            if (message.presentUrl != null) {
                holder.presentImageView.setVisibility(View.VISIBLE);
                GlideApp
                    .with(holder.presentImageView.getContext())
                    .load(message.presentUrl)
                    .into(holder.presentImageView);
            }
        } else {
            if (loadedAttachmentIds.contains(message.attachmentId)) {
                loadAttachment(holder, message);
            } else {
                holder.showAttachmentButton.setVisibility(View.VISIBLE);
                // One tap loads the image, reports the message through the shared handler, and
                // hides the button. The handler reads the tag set on the button just below.
                holder.showAttachmentButton.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View view) {
                        loadAttachment(holder, message);
                        itemClickHandler.onClick(view);
                        view.setVisibility(View.GONE);
                    }
                });
                holder.showAttachmentButton.setTag(message);
            }
        }

        holder.userNameView.setText(username);
        holder.timeView.setText(message.time);

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(
                FrameLayout.LayoutParams.WRAP_CONTENT,
                FrameLayout.LayoutParams.WRAP_CONTENT
        );

        // Response rows sit at the start edge with the name shown. All other rows sit at the end
        // edge with the name cleared.
        if (message.isResponse) {
            holder.userNameView.setVisibility(View.VISIBLE);
            holder.userNameView.setText(username);
            holder.containerView.setBackground(holder.containerView.getContext().getDrawable(R.drawable.bg_chat_message_response));
            layoutParams.gravity = Gravity.START;
        } else {
            holder.userNameView.setVisibility(View.GONE);
            holder.userNameView.setText(null);
            holder.containerView.setBackground(holder.containerView.getContext().getDrawable(R.drawable.bg_chat_message));
            layoutParams.gravity = Gravity.END;
        }

        // A fresh LayoutParams is set on each bind, so a recycled row never keeps the other side's
        // gravity.
        holder.containerView.setLayoutParams(layoutParams);
    }

    @NonNull
    @Override
    public ChatMessageViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View itemView = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.chat_thread_list_item, parent, false);
        return new ChatMessageViewHolder(itemView);
    }

    private void appendMessage(ContactItem message) {
        this.messages.add(message);
        // Notifies one insertion per message, at the new last index.
        notifyItemInserted(this.messages.size()-1);
    }
    /**
     * Builds an authenticated request for the attachment's thumbnail. Only the Authorization and
     * Accept values are copied from the shared RequestHeaders. For example, a baseUrl "base/" and
     * an id "abc" give "base/abc?thumbnail=true".
     */
    private void loadAttachment(ChatMessageViewHolder holder, ContactItem currentMessage) {
        HashMap<String, String> headers = RequestHeaders.getInstance().getHeaders();
        LazyHeaders.Builder builder = new LazyHeaders.Builder();
        builder.addHeader("Authorization", headers.get("Authorization"));
        builder.addHeader("Accept", headers.get("Accept"));

        LazyHeaders glideHeaders = builder.build();

        GlideUrl url = new GlideUrl(baseUrl + currentMessage.attachmentId + "?thumbnail=true", glideHeaders);

        holder.attachmentImageView.setVisibility(View.VISIBLE);
        GlideApp
            .with(holder.attachmentImageView)
            .load(url)
            .thumbnail(0.01f)
            .into(holder.attachmentImageView);
        // The tag is set so that the shared handler can report this message when the image is
        // tapped.
        holder.attachmentImageView.setOnClickListener(itemClickHandler);

        holder.attachmentImageView.setTag(currentMessage);
    }

    @Override
    public int getItemCount() {
        return messages.size();
    }

    /**
     * Page 1 replaces the list with one full refresh. Later pages are appended one insert at a
     * time, in order.
     */
    public void onMessagesUpdate(ContactList data) {
        if (data.page == 1) {
            messages = data.items;
            notifyDataSetChanged();
        } else {
            appendMessages(data.items);
        }
    }

    private void appendMessages(List<ContactItem> items) {
        for (ContactItem message : items) {
            appendMessage(message);
        }
    }

    public void prependMessage(ContactItem response) {
        // Inserting at index 0 shifts every existing row down by one.
        messages.add(0, response);
        notifyItemInserted(0);
    }

    class MessageClickListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            if (clickListener != null) {
                // Casts the view's tag, so a view without a ContactItem tag would fail here. A
                // null listener ignores the tap.
                clickListener.onMessageClick((ContactItem) view.getTag());
            }
        }
    }

    public class ChatMessageViewHolder extends RecyclerView.ViewHolder {
        final View containerView;
        ContactItem message;

        final TextView userNameView;
        final TextView messageView;
        final ImageView presentImageView;
        final ImageView attachmentImageView;
        final View showAttachmentButton;
        final TextView timeView;

        ChatMessageViewHolder(View view) {
            super(view);
            containerView = view.findViewById(R.id.message_container);
            userNameView = view.findViewById(R.id.userNameView);
            messageView = view.findViewById(R.id.messageView);
            presentImageView = view.findViewById(R.id.presentImage);
            attachmentImageView = view.findViewById(R.id.attachmentImage);
            showAttachmentButton = view.findViewById(R.id.showAttachmentButton);
            timeView = view.findViewById(R.id.messageTime);
        }

        @Override
        public String toString() {
            return super.toString() + " '" + userNameView.getText() + "'";
        }
    }
}
