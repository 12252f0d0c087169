package com.taldavo.model.profile;

/**
 * Most state is fixed at construction. muted, notificationsOn and appearsInSearch are not final,
 * but no setters exist for them.
 */
public class ProfileDetail {
    private String firstName;
    private String lastName;
    private String bio;
    private String city;
    private int age;
    private int followers;
    private int following;
    private int postCount;
    private final boolean premium;
    private final boolean emailVerified;
    private final boolean phoneVerified;
    private final boolean hasAvatar;
    public final boolean followedByMe;
    public final boolean blockedByMe;
    private final boolean restricted;
    private boolean muted;
    private boolean notificationsOn;
    private boolean appearsInSearch;
    private String website;
    private int karma;
    private boolean online;
    private String status;

    /**
     * Many arguments are accepted but not stored: pic, likes, tags, location, occupation, poolPic,
     * hasDp, extraFlag and externalId. Among the stored ones, firstName comes from name and
     * lastName from displayName.
     */
    public ProfileDetail(String name, String displayName, String bio, String pic, String likes, String tags, String location,
                         String occupation, String poolPic, String cityName, int age, int followers, int following,
                         int postCount, boolean premium, boolean emailVerified, boolean hasDp, boolean phoneVerified,
                         boolean hasAvatar, boolean followedByMe, boolean blockedByMe, boolean restricted,
                         boolean muted, boolean notificationsOn, boolean appearsInSearch, boolean extraFlag,
                         String website, int karma, boolean online, String status, String externalId) {
        this.firstName = name;
        this.lastName = displayName;
        this.bio = bio;
        this.city = cityName;
        this.age = age;
        this.followers = followers;
        this.following = following;
        this.postCount = postCount;
        // The boolean order is premium, emailVerified, hasDp, phoneVerified, then hasAvatar. hasDp
        // is skipped. Because these are adjacent booleans, the compiler will not catch arguments
        // passed in the wrong slot.
        this.premium = premium;

        this.emailVerified = emailVerified;
        this.phoneVerified = phoneVerified;
        this.hasAvatar = hasAvatar;
        // followedByMe and blockedByMe are public final fields and have no getters.
        this.followedByMe = followedByMe;

        this.blockedByMe = blockedByMe;
        this.restricted = restricted;
        this.muted = muted;
        this.notificationsOn = notificationsOn;
        this.appearsInSearch = appearsInSearch;

        this.website = website;
        this.karma = karma;

        this.online = online;
        this.status = status;
    }

    public int getAge() {
        return age;
    }

    public String getCity() {
        return city;
    }

    public int getPostCount() {
        return postCount;
    }

    public int getKarma() {
        return karma;
    }

    public int getFollowers() {
        return followers;
    }

    public int getFollowing() {
        return following;
    }

    public String getLastName() {
        return lastName;
    }

    public String getBio() {
        return bio;
    }

    public String getStatus() {
        return status;
    }

    public String getFirstName() {
        return firstName;
    }

    public boolean isOnline() {
        return online;
    }

    public String getWebsite() {
        return website;
    }

    public boolean isPhoneVerified() {
        return phoneVerified;
    }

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
