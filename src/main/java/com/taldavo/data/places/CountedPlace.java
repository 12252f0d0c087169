package com.taldavo.data.places;

/**
 * A place that also carries a count, set once in the constructor.
 */
public class CountedPlace extends Place {
    public final int count;

    public CountedPlace(int placeId, String placeName, double longitude, double latitude, int count) {
        super(placeId, placeName, longitude, latitude);
        this.count = count;
    }
}
