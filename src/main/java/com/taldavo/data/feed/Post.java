package com.taldavo.data.feed;

import com.taldavo.model.profile.ProfileDetail;

public class Post {
    public final String uid;
    public final String avatarUrl;
    public final String nickname;
    public final int age;
    public final String gender;

    /** Each field is filled from the given profile, which must not be null. */
    public Post(ProfileDetail pd) {
        uid = pd.getUid();
        avatarUrl = pd.getAvatarUrl();
        nickname = pd.getNickname();
        age = pd.getAge();
        gender = pd.getGender();
    }
}
