/*
 * Record of a present's name, id, image URL and price, all set in the constructor and only read
 * afterwards.
 */
package com.taldavo.data.chat;

/**
 * A present: its description, id, image URL and price.
 */
public class Metrics {
    private String name;
    private int id;
    private String imageUrl;
    private double price;

    /**
     * Only the first four arguments are assigned to fields.
     */
    public Metrics(String name, int id, String imageUrl, double price, int count, String label) {
        this.name = name;
        this.id = id;
        this.imageUrl = imageUrl;
        this.price = price;
    }

    /** Returns the price. */
    public double getPrice() {
        return price;
    }

    /** Returns the group name. */
    public String getName() {
        return name;
    }

    /** Returns the image URL. */
    public String getImageUrl() {
        return imageUrl;
    }

    /** Returns the present id. */
    public int getId() {
        return id;
    }
}
