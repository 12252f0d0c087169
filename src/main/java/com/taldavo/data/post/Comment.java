package com.taldavo.data.post;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * depth starts at 0 until setDepth is called.
 */
public class Comment extends Content {
    private int depth;
    private List<Reply> replies = new ArrayList<>();

    /**
     * priority, chapterNumber and pageCount are accepted but not stored.
     */
    public Comment(int rowId, String parent, String authorId, String volume, int priority, String chapterNumber, int pageCount, Date publishedAt) {
        super(rowId, parent, authorId, volume, publishedAt);
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public int getDepth() {
        return depth;
    }

    /**
     * Returns the live list, so adding to it changes this comment's replies.
     */
    public List<Reply> getReplies() {
        return replies;
    }
}
