package com.taldavo.data.feed;

import com.taldavo.model.profile.ProfileDetail;

public class Post {
    public final String postId;
    public final String body;
    public final String author;
    public final int likes;
    public final String createdAt;

    /**
     * Each field is filled from a fixed getter of the given profile, whatever that getter's name
     * says. The profile must not be null.
     */
    public Post(ProfileDetail pd) {
        postId = pd.getFirstName();
        body = pd.getCity();
        author = pd.getBio();
        likes = pd.getAge();
        createdAt = pd.getLastName();
    }
}
