package com.taldavo.data;

import java.util.List;

/**
 * One page: its page number, its items and a cursor, all final.
 */
public abstract class PagedResult<T> {
    public final int page;
    public final List<T> items;
    public final String cursor;


    public PagedResult(int page, List<T> items, String marker, String cursor) {
        this.page = page;
        this.items = items;
        this.cursor = cursor;
    }
}
