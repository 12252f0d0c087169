/*
 * Keeps key and value; the id and category arguments are dropped.
 */
package com.taldavo.model.profile;

public class Tag {
    public final String key;
    public final double value;

    public Tag(int id, String key, String category, double value) {

        this.key = key;
        this.value = value;
    }
}
