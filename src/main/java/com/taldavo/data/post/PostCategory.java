/*
 * Immutable value, set once by the constructor, that carries what the category filter needs for
 * one entry.
 */
package com.taldavo.data.post;

/**
 * A post category: its id for the category filter, its name and its icon.
 */
public class PostCategory {
    public final int id;
    public final String name;
    public final String imageUrl;

    public PostCategory(int id, String name, String imageUrl) {
        this.id = id;
        this.name = name;
        this.imageUrl = imageUrl;
    }
}
