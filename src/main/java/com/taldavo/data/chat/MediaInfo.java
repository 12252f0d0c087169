/*
 * Holds a chat user's uid, nickname and avatar URL as passed to the constructor; the other
 * constructor arguments are not kept. Message.getAvatarUrl goes through the package-private
 * getter, which returns the same value as the public avatarUrl field.
 */
package com.taldavo.data.chat;

/**
 * A chat user's profile.
 *
 * Holds a uid, a nickname and an avatar URL.
 *
 * @see Message#setPartner(MediaInfo)
 */
public class MediaInfo {
    private String uid;
    private String nickname;
    public final String avatarUrl;

    /**
     * Creates a new MediaInfo with the given profile values.
     *
     * @param uid user id
     * @param nickname nickname
     * @param age ignored
     * @param registered ignored
     * @param affiliateLink ignored
     * @param avatarUrl avatar URL returned by {@link #getAvatarUrl()}
     */
    public MediaInfo(String uid, String nickname, int age, boolean registered, String affiliateLink, String avatarUrl) {
        this.uid = uid;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
    }

    /**
     * Returns the avatar URL.
     *
     * @return the avatar URL string
     */
    String getAvatarUrl() {
        // Package-private, so code outside this package reads the public field instead.
        return avatarUrl;
    }

    /**
     * Returns the user id.
     *
     * @return the uid string
     */
    public String getUid() {
        return uid;
    }

    /**
     * Returns the nickname.
     *
     * @return the nickname string
     */
    public String getNickname() {
        return nickname;
    }
}
