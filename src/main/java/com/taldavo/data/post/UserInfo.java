package com.taldavo.data.post;

/**
 * Only the name and the picture are kept; every other argument is ignored.
 */
public class UserInfo {
    private final String displayName;
    private final String avatarUrl;

    public UserInfo(String authorId, String name, String intro, int status, boolean isMale, boolean isBlocked, String pic) {
        displayName = name;
        avatarUrl = pic;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }
}
