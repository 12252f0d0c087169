/*
 * Fills a PostViewHolder with the parts every post type shares: author name, age and gender line,
 * avatar, trimmed description, comment count, rating state and upvote percent. It also sets click
 * listeners that forward to the PostActionListener. Subclasses call bind first and then set up
 * their media views. A rating tap goes through RatingClickListener, which hands the listener a
 * callback; when the callback reports points, the row swaps the rate button for the rating bar and
 * shows the new percent.
 */
package com.taldavo.adapter;

import android.view.View;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.data.post.PostDetail;
import com.taldavo.util.PointsListener;
import com.taldavo.view.post.PostActionListener;

import java.text.DecimalFormat;

public abstract class PostRenderer {
    /**
     * May be null; every forwarding click handler checks it first.
     */
    protected final PostActionListener listener;
    private String percentFormat;
    private DecimalFormat decimalFormat;

    protected PostRenderer(String percentFormat, PostActionListener listener) {
        this.decimalFormat = new DecimalFormat("#.##");
        this.percentFormat = percentFormat;
        this.listener = listener;
    }

    public void bind(final PostViewHolder holder, PostDetail item) {
        holder.post = item;
        holder.userNameView.setText(item.getNickname());

        String description = item.getText();
        // Trimming makes a whitespace-only description count as empty, which hides its container.
        description = description == null ? description : description.trim();
        if (description != null && !description.isEmpty()) {
            holder.descriptionText.setText(description);
            holder.descriptionContainer.setVisibility(View.VISIBLE);
        } else {
            // Clearing the text keeps a recycled holder from holding the previous post's
            // description.
            holder.descriptionText.setText(null);
            holder.descriptionContainer.setVisibility(View.GONE);
        }

        if (item.isRatedByMe()) {
            // The cast to int drops any fraction of myRating, so only whole values reach the
            // rating bar.
            holder.ratingBar.setRating((int) item.myRating);
            showRating(holder);
        } else {
            holder.ratingBar.setVisibility(View.GONE);
            holder.rateButton.setVisibility(View.VISIBLE);
            // A new listener is made on each bind and keeps this holder, so its callback later
            // updates this holder's views.
            holder.rateButton.setOnClickListener(new RatingClickListener(holder));
        }

        // E.g. age 25 and gender "x" give "25J/x".
        String info = item.getAge() + "J/" + item.getGender();
        holder.profileAge.setText(info);

        // Counts of 100 and more are shown as "99+"
        if (item.getCommentCount() > 0) {
            // E.g. 42 shows "42" and 150 shows "99+"; zero or less leaves the text empty.
            String count = item.getCommentCount() < 100 ? String.valueOf(item.getCommentCount()) : "99+";
            holder.commentsCount.setText(count);
        } else {
            holder.commentsCount.setText(null);
        }

        // The percent comes from upvotePercent and uses the same formatting as the rating callback.
        showRatingPercent(holder, item.upvotePercent);

        holder.profileImage.setImageBitmap(null);
        // Glide is tied to the view's context; the placeholder shows until the avatar loads, and
        // the result is cropped to a circle.
        GlideApp.with(holder.profileImage.getContext()).load(item.getAvatarUrl())
                .placeholder(R.drawable.default_profile_circle).circleCrop()
                .into(holder.profileImage);

        // Each handler reads holder.post at click time, so a recycled holder forwards the post it
        // shows now.
        holder.profileActions.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onActionsClicked(holder.post);
                }
            }
        });

        holder.commentsButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onCommentsClicked(holder.post);
                }
            }
        });

        holder.chatButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onChatClicked(holder.post);
                }
            }
        });

        holder.profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClicked(holder.post);
                }
            }
        });

        holder.userNameView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onProfileClicked(holder.post);
                }
            }
        });
    }

    /**
     * Made for one holder on each bind; on click it asks the listener to rate that holder's
     * current post.
     */
    private class RatingClickListener implements View.OnClickListener {
        private final PostViewHolder holder;

        RatingClickListener(PostViewHolder holder) {
            this.holder = holder;
        }

        @Override
        public void onClick(View v) {
            if (listener != null) {
                listener.onRateClicked(holder.post, new RatingCallback());
            }
        }

        private class RatingCallback implements PointsListener {
            @Override
            public void onPointsChanged(int points, double percent) {
                showRating(holder);
                holder.ratingBar.setRating(points);
                showRatingPercent(holder, percent);
                // Removing the listener stops a second rate request from this row's button.
                holder.rateButton.setOnClickListener(null);
            }
        }
    }

    final void showRating(PostViewHolder holder) {
        holder.ratingBar.setVisibility(View.VISIBLE);
        holder.rateButton.setVisibility(View.GONE);
    }

    private void showRatingPercent(PostViewHolder holder, double value) {
        String percentValue = decimalFormat.format(value);
        // The value gets at most two decimals, is put into percentFormat as a string and then gets
        // a literal "%" appended; e.g. 66.667 becomes "66.67" before that.
        String percentText = String.format("%s%%", String.format(percentFormat, percentValue));
        holder.upVotesCount.setText(percentText);
    }
}
