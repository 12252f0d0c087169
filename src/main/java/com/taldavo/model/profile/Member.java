package com.taldavo.model.profile;

/**
 * rank stays -1 unless the constructor taking a score is used.
 */
public class Member {
    private String username;
    private String displayName;
    private String avatarUrl;
    private boolean active;
    private int level;
    private int rank = -1;

    /**
     * In every constructor, active and level come from the last two arguments.
     */
    public Member(String authorId, String name, String pic, boolean isMale, int type) {
        username = authorId;
        displayName = name;
        avatarUrl = pic;
        active = isMale;
        level = type;
    }

    public int getLevel() {
        return level;
    }

    public int getRank() {
        return rank;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public String getDisplayName() {
        return displayName;
    }

    public String getUsername() {
        return username;
    }

    public boolean isActive() {
        return active;
    }

    /**
     * avatarUrl stays null here; the score becomes rank.
     */
    public Member(String authorId, String name, int score, boolean isMale, int type) {
        username = authorId;
        displayName = name;
        rank = score;
        active = isMale;

        level = type;
    }

    /**
     * avatarUrl stays null and rank keeps its default of -1.
     */
    public Member(String authorId, String name, boolean isMale, int type) {
        username = authorId;
        displayName = name;

        active = isMale;
        level = type;
    }
}
