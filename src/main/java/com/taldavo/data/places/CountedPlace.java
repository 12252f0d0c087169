/*
 * A Place that also carries an integer count; the other four values go straight to Place's
 * constructor.
 */
package com.taldavo.data.places;

public class CountedPlace extends Place {
    public final int count;

    public CountedPlace(int placeId, String placeName, double price, double latitude, int count) {
        super(placeId, placeName, price, latitude);
        this.count = count;
    }
}
