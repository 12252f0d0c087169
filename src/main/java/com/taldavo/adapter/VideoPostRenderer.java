/*
 * The shared PostRenderer binding runs first; then the video views are shown and the image view is
 * hidden. The YouTube thumbnail view is initialized with the API key from resources. On success
 * its loader is pointed at the video id, and once the thumbnail arrives it is replaced by a
 * rounded copy and the loader is released.
 */
package com.taldavo.adapter;

import android.graphics.Bitmap;
import android.graphics.drawable.BitmapDrawable;
import android.util.Log;
import android.view.View;

import com.google.android.youtube.player.YouTubeInitializationResult;
import com.google.android.youtube.player.YouTubeThumbnailLoader;
import com.google.android.youtube.player.YouTubeThumbnailView;
import com.taldavo.R;
import com.taldavo.data.post.PostDetail;
import com.taldavo.util.AppUtils;
import com.taldavo.view.post.PostActionListener;

/**
 * Shows a thumbnail for video posts, whose media holds the video id.
 */
public class VideoPostRenderer extends PostRenderer {
    VideoPostRenderer(String ratingPercentFormat, PostActionListener listener) {
        super(ratingPercentFormat, listener);
    }

    @Override
    public void bind(PostViewHolder holder, PostDetail item) {
        super.bind(holder, item);
        final String videoId = item.getMedia();
        holder.videoThumbnail.setVisibility(View.VISIBLE);
        holder.playButton.setVisibility(View.VISIBLE);
        holder.postImage.setVisibility(View.GONE);
        YouTubeThumbnailView ytView = holder.videoThumbnail;
        // Each bind starts a new initialization of the thumbnail view.
        ytView.initialize(ytView.getContext().getString(R.string.youtube_apikey),
                new YouTubeThumbnailView.OnInitializedListener() {
                    @Override
                    public void onInitializationSuccess(YouTubeThumbnailView ytView, final YouTubeThumbnailLoader loader) {
                        // videoId is final so the anonymous listener can use it.
                        loader.setVideo(videoId);
                        loader.setOnThumbnailLoadedListener(new YouTubeThumbnailLoader.OnThumbnailLoadedListener() {
                            @Override
                            public void onThumbnailLoaded(YouTubeThumbnailView thumbnail, String url) {
                                // The loaded thumbnail is cast to BitmapDrawable, so any other
                                // drawable type makes this cast fail.
                                BitmapDrawable drawable = (BitmapDrawable) thumbnail.getDrawable();
                                Bitmap liveBitmap = drawable.getBitmap();
                                thumbnail.setImageBitmap(AppUtils.getRoundedBitmap(liveBitmap));
                                // Only one image is needed, so the loader is released after the
                                // first thumbnail.
                                loader.release();
                            }

                            @Override
                            public void onThumbnailError(YouTubeThumbnailView thumbnail, YouTubeThumbnailLoader.ErrorReason error) {
                                // A load error is only logged.
                                Log.e("Youtube", "Youtube Thumbnail Error");
                            }
                        });
                    }

                    @Override
                    public void onInitializationFailure(YouTubeThumbnailView ytView, YouTubeInitializationResult youTubeInitializationResult) {
                    }
                });
    }
}
