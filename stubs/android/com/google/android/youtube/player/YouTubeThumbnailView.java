/*
 * Stand-in for the YouTube Android Player API's thumbnail view (no registry here serves that
 * library). It is a plain ImageView; initialize() hands a YouTubeThumbnailLoader to the listener
 * at once. The thumbnails themselves are YouTube's service and are not fetched: the loader shows
 * a placeholder bitmap instead.
 */
package com.google.android.youtube.player;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.ImageView;

public class YouTubeThumbnailView extends ImageView {

    public interface OnInitializedListener {
        void onInitializationSuccess(YouTubeThumbnailView view, YouTubeThumbnailLoader loader);

        void onInitializationFailure(YouTubeThumbnailView view, YouTubeInitializationResult result);
    }

    // The loader handed out last; an older one is released when a new one is made.
    private YouTubeThumbnailLoader loader;

    public YouTubeThumbnailView(Context context) {
        super(context);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public YouTubeThumbnailView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    /**
     * Makes a new loader for this view and reports it to the listener's success method. The key
     * is not checked, since nothing is asked of the service.
     */
    public void initialize(String developerKey, OnInitializedListener listener) {
        if (listener == null) {
            throw new IllegalArgumentException("listener must not be null");
        }
        if (loader != null) {
            loader.release();
        }
        loader = new YouTubeThumbnailLoader(this);
        listener.onInitializationSuccess(this, loader);
    }

    void detach(YouTubeThumbnailLoader released) {
        if (loader == released) {
            loader = null;
        }
    }
}
