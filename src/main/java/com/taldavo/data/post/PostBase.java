/*
 * Mutable bean with an int id and three strings, filled through setters. PostList filters posts on
 * getId, so id must match the numbers in PostList's hidden set for a post to be hidden.
 */
package com.taldavo.data.post;

/**
 * id is 0 and the strings are null until their setters run.
 */
public class PostBase {
    private int id;
    private String media;
    private String type;
    private String text;

    public void setId(int id) {
        this.id = id;
    }

    public int getId() {
        return id;
    }

    public String getMedia() {
        return media;
    }

    public String getType() {
        return type;
    }

    public String getText() {
        return text;
    }

    public void setMedia(String media) {
        this.media = media;
    }

    public void setType(String type) {
        this.type = type;
    }

    public void setText(String text) {
        this.text = text;
    }
}
