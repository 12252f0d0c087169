/*
 * Holds the views of a post row for the renderers. PostRenderer fills the shared header, text,
 * rating and comment views, and each type renderer switches postImage, playButton and
 * videoThumbnail on or off. All views are looked up once, in the constructor.
 */
package com.taldavo.adapter;

import android.view.View;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import com.google.android.youtube.player.YouTubeThumbnailView;
import com.taldavo.R;

public class PostViewHolder extends BasePostViewHolder {

    public TextView userNameView;
    ImageView profileImage;
    View profileActions;
    View chatButton;
    View commentsButton;
    TextView commentsCount;
    View rateButton;
    RatingBar ratingBar;
    View descriptionContainer;
    TextView descriptionText;
    TextView profileAge;
    TextView upVotesCount;

    ImageView playButton;
    YouTubeThumbnailView videoThumbnail;

    public PostViewHolder(View view) {
        super(view);
        profileActions = view.findViewById(R.id.profile_actions);
        userNameView = (TextView) view.findViewById(R.id.user_name_post);
        profileImage = (ImageView) view.findViewById(R.id.profile_picture);
        chatButton = view.findViewById(R.id.chat);
        commentsButton = view.findViewById(R.id.comments);
        commentsCount = (TextView) view.findViewById(R.id.comments_count);
        rateButton = view.findViewById(R.id.rateButton);
        ratingBar = (RatingBar) view.findViewById(R.id.ratingBar);
        descriptionContainer = view.findViewById(R.id.post_description_container);
        // Looked up inside the description container, so the layout must place post_description
        // within it.
        descriptionText = (TextView) descriptionContainer.findViewById(R.id.post_description);
        upVotesCount = (TextView) view.findViewById(R.id.up_votes_count);
        profileAge = (TextView) view.findViewById(R.id.profile_age);
        playButton = (ImageView) view.findViewById(R.id.iv_button);
        // Assigns the postImage field inherited from BasePostViewHolder.
        postImage = (ImageView) view.findViewById(R.id.post_count_image);
        videoThumbnail = (YouTubeThumbnailView) view.findViewById(R.id.yt_thumbnail);
    }
}
