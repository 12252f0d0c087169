package com.taldavo.model.profile;

import java.io.Serializable;

/**
 * Serializable holder of an id, a name and two optional prices, all public and mutable after
 * construction.
 */
public class Summary implements Serializable {
    public int id;
    public String name;
    /**
     * Unboxing a null price into a double throws NullPointerException.
     */
    public Double euroPrice;
    public Double pointsPrice;

    /**
     * euroPrice and pointsPrice are boxed and may be null.
     */
    public Summary(int id, String name, Double euroPrice, Double pointsPrice) {
        this.id = id;
        this.name = name;
        this.euroPrice = euroPrice;
        this.pointsPrice = pointsPrice;
    }
}
