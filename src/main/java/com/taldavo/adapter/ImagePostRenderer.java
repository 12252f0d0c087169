/*
 * Binds image posts. The shared PostRenderer binding runs first; then the video views are hidden,
 * the image view is shown and its height is reserved from the post's image ratio, and Glide loads
 * the media URL into it.
 */
package com.taldavo.adapter;

import android.view.View;
import android.widget.ImageView;

import com.taldavo.GlideApp;
import com.taldavo.data.post.PostDetail;
import com.taldavo.view.post.PostActionListener;

public class ImagePostRenderer extends PostRenderer {
    public ImagePostRenderer(String ratingPercentFormat, PostActionListener listener) {
        super(ratingPercentFormat, listener);
    }

    @Override
    public void bind(PostViewHolder holder, PostDetail item) {
        super.bind(holder, item);
        // For image posts the media holds the image URL.
        String imageUrl = item.getMedia();
        holder.videoThumbnail.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.GONE);
        holder.postImage.setVisibility(View.VISIBLE);
        // Clears the picture left by a recycled holder, so the previous post's image doesn't show
        // while the new one loads.
        holder.postImage.setImageResource(0);
        // Reserve the image height from its aspect ratio before loading
        int minHeight = (int) (holder.postImage.getWidth() * item.getImageRatio());
        holder.postImage.setMinimumHeight(minHeight);
        holder.postImage.setScaleType(ImageView.ScaleType.FIT_XY);
        holder.postImage.requestLayout();
        GlideApp.with(holder.postImage).load(imageUrl).into(holder.postImage);
    }
}
