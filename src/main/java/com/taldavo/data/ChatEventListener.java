/*
 * Callbacks a chat receiver implements for messages, contact requests and acceptances, unread
 * counts and user confirmation, plus a name.
 */
package com.taldavo.data;

import com.taldavo.data.chat.ChatEntry;
import com.taldavo.data.chat.ContactRequest;

public interface ChatEventListener {
    String getName();
    void MessageReceived(ChatEntry entry);
    void Accepted(ContactRequest request);
    void unreadConversations(int count);
    void request(ContactRequest request);
    void userConfirmed();
}
