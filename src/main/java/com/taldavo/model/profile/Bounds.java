package com.taldavo.model.profile;

public class Bounds {
    public final double minimum;
    public final double maximum;

    public Bounds(double min, double max) {
        this.minimum = min;
        this.maximum = max;
    }

    public double getMaximum() {
        return maximum;
    }

    /**
     * The sum is returned boxed and is never null; for example, Bounds(2.5, 4.0) gives 6.5.
     */
    public Double sum() {
        return minimum + maximum;
    }
}
