package com.taldavo.data.places;

/**
 * The constructor takes months before the price, and height after the latitude.
 */
public class SizedPlace extends Place {
    public final double months;
    public final double height;

    /**
     * Argument order is months, price, latitude, height. Swapping any of these doubles still
     * compiles.
     */
    public SizedPlace(int placeId, String placeName, double months, double price, double latitude, double height) {
        super(placeId, placeName, price, latitude);
        this.months = months;
        this.height = height;
    }
}
