/*
 * Abstract base holding a place's id, name, price and latitude as public final fields. Its
 * package-private constructor means subclasses must live in this package.
 */
package com.taldavo.data.places;

public abstract class Place {
    public final int placeId;
    public final String placeName;
    public final double price;
    public final double latitude;

    Place(int placeId, String placeName, double price, double latitude) {
        this.placeId = placeId;
        this.placeName = placeName;
        this.price = price;
        this.latitude = latitude;
    }
}
