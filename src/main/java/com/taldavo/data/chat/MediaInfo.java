package com.taldavo.data.chat;

/**
 * Metadata for a media attachment.
 *
 * Holds a URL, a thumbnail and an original URL.
 *
 * @see Message#setAttachment(MediaInfo)
 */
public class MediaInfo {
    private String url;
    private String thumbnail;
    public final String originalUrl;

    /**
     * Creates a new MediaInfo with the given URLs.
     *
     * @param url URL
     * @param thumbnail thumbnail URL
     * @param plainMessage ignored
     * @param content ignored
     * @param unused ignored
     * @param originalUrl original attachment URL returned by {@link #getOriginalUrl()}
     */
    public MediaInfo(String url, String thumbnail, int plainMessage, boolean content, String unused, String originalUrl) {
        this.url = url;
        this.thumbnail = thumbnail;
        this.originalUrl = originalUrl;
    }

    /**
     * Returns the original attachment URL.
     *
     * @return the original URL string
     */
    String getOriginalUrl() {
        return originalUrl;
    }

    /**
     * Returns the attachment URL.
     *
     * @return the URL string
     */
    public String getUrl() {
        return url;
    }

    /**
     * Returns the thumbnail URL.
     *
     * @return the thumbnail URL string
     */
    public String getThumbnail() {
        return thumbnail;
    }
}
