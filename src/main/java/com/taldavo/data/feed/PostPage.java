package com.taldavo.data.feed;

import com.taldavo.data.PagedResult;
import java.util.List;

/**
 * Passes total, items and both cursors unchanged to PagedResult and adds no state of its own.
 */
public class PostPage extends PagedResult<Post> {
    public PostPage(int total, List<Post> items, String cursor, String prev) {
        super(total, items, cursor, prev);
    }
}
