/*
 * Immutable triple of category id, display name and the number of presents in it, set once in the
 * constructor.
 */
package com.taldavo.data.chat;

/**
 * A category of presents with the number of presents in it.
 */
public class MessageItem {
    public final int id;
    public final String name;
    public final int count;

    public MessageItem(int id, String name, int count) {
        this.id = id;
        this.name = name;
        this.count = count;
    }
}
