package com.taldavo.data.post;

import com.taldavo.data.PagedResult;
import java.util.List;

/**
 * Passes total, items and both cursors unchanged to PagedResult and adds no state of its own.
 */
public class CommentPage extends PagedResult<Comment> {
    public CommentPage(int total, List<Comment> items, String cursor, String prev) {
        super(total, items, cursor, prev);
    }
}
