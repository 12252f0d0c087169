package com.taldavo.data.items;

import com.taldavo.data.PagedResult;
import java.util.List;

/**
 * Passes the page number, items and both cursors unchanged to PagedResult and adds no state of its own.
 */
public class ItemPage extends PagedResult<Item> {
    public ItemPage(int page, List<Item> items, String cursor, String prev) {
        super(page, items, cursor, prev);
    }
}
