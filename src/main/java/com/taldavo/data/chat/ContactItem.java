/*
 * Immutable value for one chat message as the conversation list shows it; every field is set once
 * by the constructor.
 */
package com.taldavo.data.chat;

/**
 * One message of a conversation. isResponse is true for a message of the chat partner;
 * attachmentId and notice (sent points) hold the text "null" when there is none.
 */
public class ContactItem {
    public final int id;
    public final String text;
    public final String time;
    public final boolean read;
    public final boolean isResponse;
    public final String presentUrl;
    /**
     * To test for a missing attachment or notice, compare with the text "null", not with a Java
     * null.
     */
    public final String attachmentId;
    public final String notice;

    public ContactItem(int id, String text, String time, boolean read, boolean isResponse, String presentUrl, String attachmentId, String notice) {
        this.id = id;
        this.text = text;
        this.time = time;
        this.read = read;
        this.isResponse = isResponse;
        this.presentUrl = presentUrl;
        this.attachmentId = attachmentId;
        this.notice = notice;
    }
}
