package com.taldavo.data.chat;

/**
 * A named group with a count, a ratio and a display label.
 */
public class Metrics {
    private String name;
    private int count;
    private String label;
    private double ratio;

    public Metrics(String name, int total, String gender, double ratio, int count, String label) {
        this.name = name;
        this.count = total;
        this.label = gender;
        this.ratio = ratio;
    }

    /** Returns the ratio. */
    public double getRatio() {
        return ratio;
    }

    /** Returns the group name. */
    public String getName() {
        return name;
    }

    /** Returns the display label. */
    public String getLabel() {
        return label;
    }

    /** Returns the count in this group. */
    public int getCount() {
        return count;
    }
}
