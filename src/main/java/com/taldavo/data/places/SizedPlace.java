package com.taldavo.data.places;

/**
 * The constructor takes width before the coordinates and height after them.
 */
public class SizedPlace extends Place {
    public final double width;
    public final double height;

    /**
     * Argument order is width, longitude, latitude, height. Swapping any of these doubles still
     * compiles.
     */
    public SizedPlace(int placeId, String placeName, double width, double longitude, double latitude, double height) {
        super(placeId, placeName, longitude, latitude);
        this.width = width;
        this.height = height;
    }
}
