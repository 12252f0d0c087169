package com.taldavo.util;

/**
 * Classes implementing this can receive messages when points change.
 */
public interface PointsListener {
    /**
     * Called when points change.
     *
     * @param userId the user id
     * @param delta  the increase or decrease of points
     */
    void onPointsChanged(int userId, double delta);
}
