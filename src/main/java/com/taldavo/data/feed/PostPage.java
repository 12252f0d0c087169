package com.taldavo.data.feed;

import com.taldavo.data.PagedResult;
import java.util.List;

/**
 * Passes the page number, items and both cursors unchanged to PagedResult and adds no state of its own.
 */
public class PostPage extends PagedResult<Post> {
    public PostPage(int page, List<Post> items, String cursor, String prev) {
        super(page, items, cursor, prev);
    }
}
