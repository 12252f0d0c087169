/*
 * Pairs an earned amount with a purchased amount; sum returns their total boxed as a Double, so
 * 2.5 and 1.0 give 3.5.
 */
package com.taldavo.model.profile;

public class Bounds {
    public final double earned;
    public final double purchased;

    public Bounds(double earned, double purchased) {
        this.earned = earned;
        this.purchased = purchased;
    }

    public double getPurchased() {
        return purchased;
    }

    public Double sum() {
        return earned + purchased;
    }
}
