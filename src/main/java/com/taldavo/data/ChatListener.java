/*
 * Chat hooks for notification sound, entry notification, authorization, user confirmation and
 * restoring a chat by id.
 */
package com.taldavo.data;

import com.taldavo.data.chat.ChatEntry;

public interface ChatListener {
    void playNotificationSound();
    void notify(ChatEntry chatEntry);
    void authorize();
    void userConfirmed();
    void restoreConversation(int chatId);
}
