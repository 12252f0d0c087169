/*
 * Builds one renderer per post type and hands them out by type key. Every renderer shares the
 * like-sum format string and the action listener. Each renderer is shared by all rows of its type,
 * so per-row state lives in the holders.
 */
package com.taldavo.adapter;

import android.content.Context;

import com.taldavo.R;
import com.taldavo.view.post.PostActionListener;

import java.util.HashMap;

public class PostRendererRegistry {

    private final String likeSumFormat;
    private final PostActionListener listener;
    private HashMap<String, PostRenderer> renderers;

    public PostRendererRegistry(Context context, PostActionListener listener) {
        this.likeSumFormat = context.getString(R.string.post_item_like_sum);
        this.listener = listener;
        initRenderers();
    }

    // Renderers keyed by post type: image, video, text
    private void initRenderers() {
        renderers = new HashMap<>();
        renderers.put("1", new ImagePostRenderer(likeSumFormat, listener));
        renderers.put("2", new VideoPostRenderer(likeSumFormat, listener));
        renderers.put("3", new TextPostRenderer(likeSumFormat, listener));
    }

    /**
     * Any key other than "1", "2" or "3" returns null, which the caller has to handle.
     */
    public PostRenderer getRenderer(String type) {
        return renderers.get(type);
    }
}
