package com.taldavo.view.post;

import com.taldavo.data.post.PostDetail;
import com.taldavo.util.PointsListener;

/**
 * Notifies the host about taps on a post row. The rate tap also hands over a PointsListener.
 */
public interface PostActionListener {
    void onProfileClicked(PostDetail post);
    void onRateClicked(PostDetail post, PointsListener pointsListener);
    void onActionsClicked(PostDetail post);
    void onChatClicked(PostDetail post);
    void onCommentsClicked(PostDetail post);
}
