package com.taldavo.model.profile;

public class Tag {
    public final String name;
    public final double weight;

    /**
     * id and category are not stored.
     */
    public Tag(int id, String tag, String category, double value) {

        name = tag;
        weight = value;
    }
}
