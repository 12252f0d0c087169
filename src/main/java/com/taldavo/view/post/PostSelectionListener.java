package com.taldavo.view.post;

import com.taldavo.data.post.UserInfo;

/**
 * Called when a banner row in a list is tapped. It receives the banner's UserInfo.
 */
public interface PostSelectionListener {
    void onBannerClicked(UserInfo banner);
}
