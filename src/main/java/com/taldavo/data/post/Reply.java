package com.taldavo.data.post;

import java.util.Date;

/**
 * priority is accepted but not stored.
 */
public class Reply extends Content {
    public Reply(int rowId, String parent, String authorId, String volume, int priority, Date publishedAt) {
        super(rowId, parent, authorId, volume, publishedAt);
    }
}
