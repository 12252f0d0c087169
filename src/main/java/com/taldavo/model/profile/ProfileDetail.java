/*
 * Profile record built by one long positional constructor. It keeps the uid, counts, verification
 * and visibility flags, postal code, country id, online state and slogan. Post in the feed package
 * copies uid, avatarUrl, nickname, age and gender from it through the getters. Several fields are
 * final and none has a setter, so a changed profile means building a new instance.
 */
package com.taldavo.model.profile;

public class ProfileDetail {
    private String uid;
    private String gender;
    private String nickname;
    private String avatarUrl;
    private int age;
    private int commentsCount;
    private int likesCount;
    private int postCount;
    /**
     * Final flags; each is read through an is or has getter, except the two public fields below.
     */
    private final boolean premium;
    private final boolean emailVerified;
    private final boolean phoneVerified;
    private final boolean hasAvatar;
    /**
     * Read directly as public fields; neither followedByMe nor blockedByMe has a getter.
     */
    public final boolean followedByMe;
    public final boolean blockedByMe;
    private final boolean restricted;
    /**
     * Not final, but nothing in this class reassigns it after construction.
     */
    private boolean muted;
    private boolean notificationsOn;
    private boolean appearsInSearch;
    private String postalCode;
    private int countryId;
    private boolean online;
    private String slogan;

    /**
     * Many arguments are accepted but not stored: pic, likes, tags, location, occupation, poolPic,
     * hasDp, extraFlag and externalId.
     */
    public ProfileDetail(String uid, String gender, String nickname, String pic, String likes, String tags, String location,
                         String occupation, String poolPic, String avatarUrl, int age, int commentsCount, int likesCount,
                         int postCount, boolean premium, boolean emailVerified, boolean hasDp, boolean phoneVerified,
                         boolean hasAvatar, boolean followedByMe, boolean blockedByMe, boolean restricted,
                         boolean muted, boolean notificationsOn, boolean appearsInSearch, boolean extraFlag,
                         String postalCode, int countryId, boolean online, String slogan, String externalId) {
        // Arguments are positional and many share a type, so a swap still compiles. hasDp sits
        // between emailVerified and phoneVerified, and extraFlag sits between appearsInSearch and
        // postalCode, so dropping or adding one boolean shifts every later one.
        this.uid = uid;
        this.gender = gender;
        this.nickname = nickname;
        this.avatarUrl = avatarUrl;
        this.age = age;
        this.commentsCount = commentsCount;
        this.likesCount = likesCount;
        this.postCount = postCount;
        this.premium = premium;

        this.emailVerified = emailVerified;
        this.phoneVerified = phoneVerified;
        this.hasAvatar = hasAvatar;
        this.followedByMe = followedByMe;

        this.blockedByMe = blockedByMe;
        this.restricted = restricted;
        this.muted = muted;
        this.notificationsOn = notificationsOn;
        this.appearsInSearch = appearsInSearch;

        this.postalCode = postalCode;
        this.countryId = countryId;

        this.online = online;
        this.slogan = slogan;
    }

    public int getAge() {
        return age;
    }

    public String getAvatarUrl() {
        return avatarUrl;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getCountryId() {
        return countryId;
    }

    public int getCommentsCount() {
        return commentsCount;
    }

    public int getLikesCount() {
        return likesCount;
    }

    public String getGender() {
        return gender;
    }

    public String getNickname() {
        return nickname;
    }

    public String getSlogan() {
        return slogan;
    }

    public String getUid() {
        return uid;
    }

    public boolean isOnline() {
        return online;
    }

    public String getPostalCode() {
        return postalCode;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

    /**
     * Named hasAvatar, while the other flag getters use the is prefix.
     */
    public boolean hasAvatar() {
        return hasAvatar;
    }

    public boolean isMuted() {
        return muted;
    }

    public boolean isRestricted() {
        return restricted;
    }

    public boolean isAppearsInSearch() {
        return appearsInSearch;
    }

    public boolean isNotificationsOn() {
        return notificationsOn;
    }

    public boolean isPremium() {
        return premium;
    }

    public boolean isEmailVerified() {
        return emailVerified;
    }
}
