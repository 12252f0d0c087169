package com.taldavo.data;

import java.util.List;

/**
 * One page: total count, its items and a cursor, all final.
 */
public abstract class PagedResult<T> {
    public final int total;
    public final List<T> items;
    public final String cursor;


    public PagedResult(int total, List<T> items, String marker, String cursor) {
        this.total = total;
        this.items = items;
        this.cursor = cursor;
    }
}
