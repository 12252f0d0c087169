package com.taldavo.data.feed;

import com.taldavo.model.profile.ProfileDetail;

public class Post {
    public final String uid;
    public final String avatarUrl;
    public final String nickname;
    public final int age;
    public final String gender;

    /**
     * Each field is filled from a fixed getter of the given profile, whatever that getter's name
     * says. The profile must not be null.
     */
    public Post(ProfileDetail pd) {
        uid = pd.getFirstName();
        avatarUrl = pd.getCity();
        nickname = pd.getBio();
        age = pd.getAge();
        gender = pd.getLastName();
    }
}
