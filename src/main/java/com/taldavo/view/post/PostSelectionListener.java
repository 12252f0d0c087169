package com.taldavo.view.post;

import com.taldavo.data.post.UserInfo;

/**
 * Called when a post in a list is picked. It receives the post's UserInfo.
 */
public interface PostSelectionListener {
    void onPostSelected(UserInfo post);
}
