package com.taldavo.util;

/**
 * Classes implementing this can receive messages when points change.
 */
public interface PointsListener {
    /**
     * Called when points change.
     *
     * @param points  the points given in the rating
     * @param percent the rated post's new upvote percentage
     */
    void onPointsChanged(int points, double percent);
}
