/*
 * Immutable carrier of a message id, a conversation id and an already formatted time, read through
 * getters; subclasses such as ChatEntry inherit these same three values.
 */
package com.taldavo.data.chat;

/**
 * A contact request or accepted request from the socket, and the base of {@link ChatEntry}: the
 * message id (-1 when there is none), the conversation id and the formatted time.
 */
public class ContactRequest {
    private final int messageId;
    private final int chatId;
    private final String time;

    public ContactRequest(int messageId, int chatId, String time) {
        this.messageId = messageId;
        this.chatId = chatId;
        this.time = time;
    }

    public int getMessageId() {
        return messageId;
    }

    public int getChatId() {
        return chatId;
    }

    public String getTime() {
        return time;
    }
}
