/*
 * Binds text-only posts: after the shared binding, the image, play button and video thumbnail are
 * hidden.
 */
package com.taldavo.adapter;

import android.view.View;

import com.taldavo.data.post.PostDetail;
import com.taldavo.view.post.PostActionListener;

public class TextPostRenderer extends PostRenderer {
    protected TextPostRenderer(String ratingPercentFormat, PostActionListener listener) {
        super(ratingPercentFormat, listener);
    }

    @Override
    public void bind(PostViewHolder holder, PostDetail item) {
        super.bind(holder, item);

        // All three are hidden because a recycled holder may still show the media of an image or
        // video post.
        holder.postImage.setVisibility(View.GONE);
        holder.playButton.setVisibility(View.GONE);
        holder.videoThumbnail.setVisibility(View.GONE);
    }
}
