/*
 * Keeps only the image and link URLs from its constructor. authorId, intro, status, isMale and
 * isBlocked are accepted and dropped.
 */
package com.taldavo.data.post;

public class UserInfo {
    private final String imageUrl;
    private final String linkUrl;

    public UserInfo(String authorId, String imageUrl, String intro, int status, boolean isMale, boolean isBlocked, String linkUrl) {
        this.imageUrl = imageUrl;
        this.linkUrl = linkUrl;
    }

    public String getImageUrl() {
        return imageUrl;
    }

    public String getLinkUrl() {
        return linkUrl;
    }
}
