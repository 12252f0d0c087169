/*
 * Content for a reply; the priority argument is accepted but not stored.
 */
package com.taldavo.data.post;

import java.util.Date;

public class Reply extends Content {
    public Reply(int rowId, String authorUid, String nickname, String content, int priority, Date publishedAt) {
        super(rowId, authorUid, nickname, content, publishedAt);
    }
}
