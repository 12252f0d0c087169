/*
 * Extends PostBase with per-post display data: author info, image ratio, the poster's age, gender,
 * nickname and uid, a comment count, and flags for ads, chat, ratedByMe and myRating. Values
 * arrive only through setters or direct writes to the public fields, so anything not set keeps its
 * default of 0, false or null. The int id comes from PostBase, which lets PostList filter
 * PostDetail items by hidden id.
 */
package com.taldavo.data.post;

import com.taldavo.account.Gender;

/**
 * author, upvotePercent and myRating are public fields. Everything else goes through accessors.
 */
public class PostDetail extends PostBase {
    /**
     * Public with no accessor, and null unless a caller assigns it.
     */
    public UserInfo author;
    private double imageRatio;
    private int age;
    private int commentCount;
    /**
     * Written directly by callers; neither this field nor myRating has a setter or getter.
     */
    public double upvotePercent;
    public double myRating;
    private String avatarUrl;
    private String gender;
    private String nickname;
    private boolean chatAllowed;
    /**
     * A String uid, separate from the int id inherited from PostBase.
     */
    private String uid;
    private boolean ad;
    private boolean ratedByMe;

    public void setAd(boolean ad) {
        this.ad = ad;
    }

    public void setLegacyScore(int legacyScore) {
    }

    public void setImageRatio(double imageRatio) {
        this.imageRatio = imageRatio;
    }

    public void setAge(int age) {
        this.age = age;
    }

    public void setCommentCount(int commentCount) {
        this.commentCount = commentCount;
    }

    public void setAvatarUrl(String avatarUrl) {
        this.avatarUrl = avatarUrl;
    }

    /**
     * gender must not be null. It is stored first, and then equals throws on null. Only the
     * exact value "m" takes the first branch.
     */
    public void setGender(String genderCode) {
        this.gender = genderCode;
        if (genderCode.equals("m")) {
            Gender gender = Gender.Male;
        } else {
            Gender gender = Gender.Female;
        }
    }

    public void setNickname(String nickname) {
        this.nickname = nickname;
    }

    public boolean isChatAllowed() {
        return chatAllowed;
    }

    public int getCommentCount() {
        return commentCount;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public double getImageRatio() {
        return imageRatio;
    }

    public void setLegacyLabel(String s) {
    }

    public String getUid() {
        return uid;
    }

    public boolean isAd() {
        return ad;
    }

    public boolean isRatedByMe() {
        return ratedByMe;
    }

    public void setChatAllowed(boolean chatAllowed) {
        this.chatAllowed = chatAllowed;
    }

    public void setRatedByMe(boolean ratedByMe) {
        this.ratedByMe = ratedByMe;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public void setUid(String uid) {
        this.uid = uid;
    }

    public int getAge() {
        return age;
    }
}
