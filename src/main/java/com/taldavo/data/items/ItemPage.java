package com.taldavo.data.items;

import com.taldavo.data.PagedResult;
import java.util.List;

/**
 * Passes total, items and both cursors unchanged to PagedResult and adds no state of its own.
 */
public class ItemPage extends PagedResult<Item> {
    public ItemPage(int total, List<Item> items, String cursor, String prev) {
        super(total, items, cursor, prev);
    }
}
