/*
 * Chat list item that adds a label, a detail text and a partner profile to the fields Reply holds.
 * The constructor only forwards to Reply, so label, detail and partner start null and are filled
 * afterwards by setLabelAndDetail and setPartner. getAvatarUrl reads the partner's avatar, not the
 * avatarUrl given to the constructor, so it returns null until setPartner is called.
 */
package com.taldavo.data.chat;

import java.io.Serializable;

/**
 * Chat Message entity extending {@link Reply}.
 *
 * <p>
 * Carries text-based "label" and "detail" fields and the chat partner's {@link MediaInfo}.
 * </p>
 *
 * @see Reply
 * @see MediaInfo
 */
public class Message extends Reply implements Serializable {
    private MediaInfo partner;
    private String label;
    private String detail;

    /**
     * Constructs a new Message; the values are passed on to {@link Reply}.
     */
    public Message(int id, boolean hasNewMessages, boolean blocked, boolean accepted, String senderUid, String recipientUid, String partnerUid, String partnerName, String avatarUrl) {
        // Argument order differs from Reply's: hasNewMessages, blocked and accepted come first
        // here and are moved to the end for Reply.
        super(id, senderUid, recipientUid, partnerUid, partnerName, avatarUrl, blocked, accepted, hasNewMessages);
    }

    /**
     * Sets label and detail display fields.
     *
     * @param label string for message label
     * @param detail string for message detail
     * @param param3 ignored
     * @param param4 ignored
     */
    public void setLabelAndDetail(String label, String detail, boolean param3, String param4) {
        this.label = label;
        this.detail = detail;
    }

    /**
     * Returns the message label.
     *
     * @return label string
     */
    public String getLabel() {
        return label;
    }

    /**
     * Returns the message detail text.
     *
     * @return detail string
     */
    public String getDetail() {
        return detail;
    }

    /**
     * Returns the avatar URL of the chat partner.
     *
     * @return avatar URL, or null while no partner is set
     */
    public String getAvatarUrl() {
        // Reply's public avatarUrl field keeps the constructor value, so the two can differ.
        return partner != null ? partner.getAvatarUrl() : null;
    }

    /**
     * Sets the chat partner.
     *
     * @param partner {@link MediaInfo} object to set
     */
    public void setPartner(MediaInfo partner) {
        this.partner = partner;
    }
}
