/*
 * Adds message text, sender and attachment data to the message id, chat id and time held by
 * ContactRequest. Every field is set once in the constructor. Only the text can change afterwards,
 * through setText, so a shown entry can be reworded without being rebuilt.
 */
package com.taldavo.data.chat;

/**
 * Chat conversation entry extending {@link ContactRequest}.
 *
 * Carries the message text, its sender, and the present URL, attachment id and points.
 *
 * @see ContactRequest
 */
public class ChatEntry extends ContactRequest {
    private MediaInfo sender;
    private String text;
    private String presentUrl;
    private String attachmentId;
    /**
     * Kept as the string it was built with; no numeric parsing happens here.
     */
    private String points;

    /**
     * Creates a new chat entry with all display fields populated.
     *
     * @param messageId passed to {@link ContactRequest}
     * @param sender sender
     * @param text message text
     * @param chatId passed to {@link ContactRequest}
     * @param time passed to {@link ContactRequest}
     * @param presentUrl present image URL
     * @param attachmentId attachment id
     * @param points sent points
     */
    public ChatEntry(int messageId, MediaInfo sender, String text, int chatId, String time, String presentUrl, String attachmentId, String points) {
        // messageId, chatId and time go to ContactRequest; the remaining values stay in this
        // class.
        super(messageId, chatId, time);
        this.sender = sender;
        this.text = text;
        this.presentUrl = presentUrl;
        this.attachmentId = attachmentId;
        this.points = points;
    }

    /**
     * Overrides the text after construction.
     *
     * @param text updated display text
     */
    public void setText(String text) {
        // The only setter; sender, URL, attachment id and points stay fixed after construction.
        this.text = text;
    }

    /**
     * Returns the attachment id.
     *
     * @return string
     */
    public String getAttachmentId() {
        return attachmentId;
    }

    /**
     * Returns the message text.
     *
     * @return text string
     */
    public String getText() {
        return text;
    }

    /**
     * Returns the sent points.
     *
     * @return points string
     */
    public String getPoints() {
        return points;
    }

    /**
     * Returns the present image URL.
     *
     * @return present URL string
     */
    public String getPresentUrl() {
        return presentUrl;
    }

    /**
     * Returns the sender of the message.
     *
     * @return {@link MediaInfo} model, or {@code null}
     */
    public MediaInfo getSender() {
        return sender;
    }
}
