package com.taldavo.data.chat;

/**
 * Chat conversation entry extending {@link ContactRequest}.
 *
 * Carries a title, a media image, a subtitle and auxiliary text fields.
 *
 * @see ContactRequest
 */
public class ChatEntry extends ContactRequest {
    private MediaInfo media;
    private String title;
    private String subtitle;
    private String extra;
    private String note;

    /**
     * Creates a new chat entry with all display fields populated.
     *
     * @param param1 passed to {@link ContactRequest}
     * @param image image
     * @param title title
     * @param param4 passed to {@link ContactRequest}
     * @param param5 passed to {@link ContactRequest}
     * @param subtitle subtitle
     * @param extra auxiliary text
     * @param note note
     */
    public ChatEntry(int param1, MediaInfo image, String title, int param4, String param5, String subtitle, String extra, String note) {
        super(param1, param4, param5);
        this.media = image;
        this.title = title;
        this.subtitle = subtitle;
        this.extra = extra;
        this.note = note;
    }

    /**
     * Overrides the title after construction.
     *
     * @param title updated display title
     */
    public void setTitle(String title) {
        this.title = title;
    }

    /**
     * Returns the auxiliary text value.
     *
     * @return string
     */
    public String getExtra() {
        return extra;
    }

    /**
     * Returns the display title.
     *
     * @return title string
     */
    public String getTitle() {
        return title;
    }

    /**
     * Returns the auxiliary note text.
     *
     * @return note string
     */
    public String getNote() {
        return note;
    }

    /**
     * Returns the subtitle text.
     *
     * @return subtitle string
     */
    public String getSubtitle() {
        return subtitle;
    }

    /**
     * Returns the image for the chat room.
     *
     * @return {@link MediaInfo} model, or {@code null}
     */
    public MediaInfo getMedia() {
        return media;
    }
}
