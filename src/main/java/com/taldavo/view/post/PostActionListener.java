package com.taldavo.view.post;

import com.taldavo.data.post.PostDetail;
import com.taldavo.util.PointsListener;

/**
 * Notifies the host about post events. The detailed load also hands over a PointsListener.
 */
public interface PostActionListener {
    void onPostLoaded(PostDetail post);
    void onPostLoadedWithDetails(PostDetail post, PointsListener pointsListener);
    void onPostLiked(PostDetail post);
    void onPostDeleted(PostDetail post);
    void onPostUpdated(PostDetail post);
}
