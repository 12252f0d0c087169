/*
 * Serializable record of an item's id, name, optional description, code and list position, where
 * only enabled can change after construction. toString returns the name, so any string conversion
 * of an Item yields just its name.
 */
package com.taldavo.data.items;

import java.io.Serializable;

public class Item implements Serializable {
    public final int itemId;
    public final String name;
    public final String description;
    public final String code;
    public final int position;
    public boolean enabled;

    public Item(int itemId, String name, String code, int position, boolean enabled) {
        // The shorter constructor passes a null description, so code reading description must
        // handle null.
        this(itemId, name, null, code, position, enabled);
    }

    @Override
    public String toString() {
        return name;
    }

    public Item(int itemId, String name, String description, String code, int position, boolean enabled) {
        this.itemId = itemId;
        this.name = name;
        this.description = description;
        this.code = code;
        this.position = position;
        this.enabled = enabled;
    }
}
