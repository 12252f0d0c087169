/*
 * Fills a user's activity grid, where each cell shows either an image or text and a tap on either
 * sends the post id to an ItemClickListener. Data arrives in pages through updatePage: page 1
 * replaces the list, and later pages append item by item with one insert notification each.
 */
package com.taldavo.adapter;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import androidx.recyclerview.widget.RecyclerView;

import com.taldavo.GlideApp;
import com.taldavo.R;
import com.taldavo.controls.SquareTextView;
import com.taldavo.data.post.PostBase;
import com.taldavo.data.post.PostList;

import java.util.List;

/**
 * Grid of activities: an image loaded from the media, or the text when the media is
 * "null".
 */
public class UserActivityAdapter extends RecyclerView.Adapter<UserActivityAdapter.ActivityHolder> {
    private List<PostBase> activities;
    private ItemClickListener clickListener;

    public UserActivityAdapter(List<PostBase> activities, ItemClickListener clickListener) {
        this.activities = activities;
        this.clickListener = clickListener;
    }

    class ActivityHolder extends RecyclerView.ViewHolder {
        final ImageView profileImage;
        final SquareTextView postText;
        final View root;

        ActivityHolder(View root) {
            super(root);
            this.root = root;
            profileImage = itemView.findViewById(R.id.profile_image);
            postText = itemView.findViewById(R.id.post_text);
        }
    }

    /**
     * For example, a page-2 result with 6 visible items on a 12-row list yields 6 inserts at
     * positions 12 to 17.
     */
    public void updatePage(PostList<PostBase> result) {
        if (result.getPage() == 1) {
            this.activities = result.getVisibleItems();
            notifyDataSetChanged();
        } else {
            addActivities(result.getVisibleItems());
        }
    }

    @Override
    public ActivityHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View root = LayoutInflater.from(parent.getContext()).inflate(R.layout.user_activity_grid_item, parent, false);
        return new ActivityHolder(root);
    }

    private void addActivities(List<PostBase> activityList){
        for (PostBase activity: activityList) {
            addActivity(activity);
        }
    }

    private void addActivity(PostBase activity) {
        this.activities.add(activity);
        notifyItemInserted(this.activities.size() - 1);
    }

    @Override
    public void onBindViewHolder(ActivityHolder holder, int position) {
        final PostBase activity = activities.get(position);
        // Holders are reused, so the old image and text are cleared before this item's content is
        // set.
        holder.profileImage.setImageBitmap(null);
        holder.postText.setText(null);

        // Compares with the four-letter text "null", not a null reference; getMedia() must be
        // non-null here.
        if (!activity.getMedia().equals("null")) {
            // Only one of the two views is visible at a time; the else branch flips both
            // visibilities the other way.
            holder.profileImage.setVisibility(View.VISIBLE);
            holder.postText.setVisibility(View.GONE);

            // If loading fails, Glide shows the image_not_found drawable instead.
            GlideApp.with(holder.profileImage)
                    .load(activity.getMedia())
                    .error(R.drawable.image_not_found)
                    .into(holder.profileImage);

            // The listener goes on the view that is visible in this branch and captures this
            // position's activity. clickListener is called without a null check.
            holder.profileImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The getId() value is what the listener receives as postId.
                    clickListener.onItemClicked(activity.getId());
                }
            });
        } else {
            holder.profileImage.setVisibility(View.GONE);
            holder.postText.setVisibility(View.VISIBLE);

            holder.postText.setText(activity.getText());
            // Text cells report taps the same way as image cells, with the activity's getId().
            holder.postText.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    clickListener.onItemClicked(activity.getId());
                }
            });
        }
    }

    @Override
    public int getItemCount() {
        return this.activities.size();
    }

    public interface ItemClickListener {
        void onItemClicked(int postId);
    }
}
