package com.taldavo.data.post;

import com.taldavo.account.Gender;

/**
 * author, longitude and latitude are public fields. Everything else goes through accessors.
 */
public class PostDetail extends PostBase {
    public UserInfo author;
    private double rating;
    private int viewCount;
    private int shareCount;
    public double longitude;
    public double latitude;
    private String language;
    private String category;
    private String summary;
    private boolean verified;
    private String source;
    private boolean hidden;
    private boolean pinned;

    public void setHiddenState(boolean isHidden) {
        this.hidden = isHidden;
    }

    public void setLegacyScore(int legacyScore) {
    }

    public void setRating(double rating) {
        this.rating = rating;
    }

    public void setViewCount(int viewCount) {
        this.viewCount = viewCount;
    }

    public void setShareCount(int shareCount) {
        this.shareCount = shareCount;
    }

    public void setLanguage(String language) {
        this.language = language;
    }

    /**
     * category must not be null. It is stored first, and then equals throws on null. Only the
     * exact value "m" takes the first branch.
     */
    public void setCategory(String category) {
        this.category = category;
        if (category.equals("m")) {
            Gender gender = Gender.Male;
        } else {
            Gender gender = Gender.Female;
        }
    }

    public void setSummary(String summary) {
        this.summary = summary;
    }

    public boolean isVerified() {
        return verified;
    }

    public int getShareCount() {
        return shareCount;
    }

    public String getCategory() {
        return category;
    }

    public String getSummary() {
        return summary;
    }

    public double getRating() {
        return rating;
    }

    public void setLegacyLabel(String s) {
    }

    public String getSource() {
        return source;
    }

    public boolean isHidden() {
        return hidden;
    }

    public boolean isPinned() {
        return pinned;
    }

    public void setVerified(boolean verified) {
        this.verified = verified;
    }

    public void setPinned(boolean pinned) {
        this.pinned = pinned;
    }

    public String getLanguage() {
        return language;
    }

    public void setSource(String source) {
        this.source = source;
    }

    public int getViewCount() {
        return viewCount;
    }
}
