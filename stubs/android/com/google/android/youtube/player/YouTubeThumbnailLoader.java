/*
 * Stand-in for the YouTube Android Player API's thumbnail loader (no registry here serves that
 * library). setVideo() puts a dark placeholder bitmap on the view instead of the video's real
 * thumbnail (that image is YouTube's service), then reports it to the listener on the main
 * thread, so a listener set right after setVideo() still hears of it. release() detaches the
 * loader from its view.
 */
package com.google.android.youtube.player;

import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Handler;
import android.os.Looper;

public final class YouTubeThumbnailLoader {

    public enum ErrorReason {
        NETWORK_ERROR,
        NOT_FOUND,
        INTERNAL_ERROR,
        UNKNOWN
    }

    public interface OnThumbnailLoadedListener {
        /** The second argument is the id of the video whose thumbnail is shown. */
        void onThumbnailLoaded(YouTubeThumbnailView view, String videoId);

        void onThumbnailError(YouTubeThumbnailView view, ErrorReason reason);
    }

    private static final int PLACEHOLDER_WIDTH = 480;
    private static final int PLACEHOLDER_HEIGHT = 360;
    private static final int PLACEHOLDER_COLOR = Color.rgb(0x21, 0x21, 0x21);

    private final Handler mainHandler = new Handler(Looper.getMainLooper());
    private YouTubeThumbnailView view;
    private OnThumbnailLoadedListener listener;
    // Counts setVideo() calls, so that a report from an older call is dropped.
    private int request;

    YouTubeThumbnailLoader(YouTubeThumbnailView view) {
        this.view = view;
    }

    public void setOnThumbnailLoadedListener(OnThumbnailLoadedListener listener) {
        this.listener = listener;
    }

    /** Shows the placeholder for this video; a null or empty id is reported as NOT_FOUND. */
    public void setVideo(final String videoId) {
        checkNotReleased();
        final int thisRequest = ++request;
        final boolean found = videoId != null && !videoId.isEmpty();
        if (found) {
            Bitmap bitmap = Bitmap.createBitmap(PLACEHOLDER_WIDTH, PLACEHOLDER_HEIGHT,
                    Bitmap.Config.ARGB_8888);
            bitmap.eraseColor(PLACEHOLDER_COLOR);
            // A BitmapDrawable, so that callers may read the bitmap back from the view.
            view.setImageDrawable(new BitmapDrawable(view.getResources(), bitmap));
        }
        mainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (isReleased() || thisRequest != request || listener == null) {
                    return;
                }
                if (found) {
                    listener.onThumbnailLoaded(view, videoId);
                } else {
                    listener.onThumbnailError(view, ErrorReason.NOT_FOUND);
                }
            }
        });
    }

    private boolean isReleased() {
        return view == null;
    }

    /** Detaches from the view; pending reports are dropped. Calling it twice does nothing. */
    public void release() {
        if (view == null) {
            return;
        }
        view.detach(this);
        view = null;
        listener = null;
        mainHandler.removeCallbacksAndMessages(null);
    }

    private void checkNotReleased() {
        if (view == null) {
            throw new IllegalStateException("This YouTubeThumbnailLoader has been released");
        }
    }
}
