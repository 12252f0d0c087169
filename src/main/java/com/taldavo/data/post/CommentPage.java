package com.taldavo.data.post;

import com.taldavo.data.PagedResult;
import java.util.List;

/**
 * Passes the page number, items and both cursors unchanged to PagedResult and adds no state of its own.
 */
public class CommentPage extends PagedResult<Comment> {
    public CommentPage(int page, List<Comment> items, String cursor, String prev) {
        super(page, items, cursor, prev);
    }
}
