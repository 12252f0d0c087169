/*
 * A Content that adds a separately set comment count and a list of replies. The priority,
 * chapterNumber and pageCount arguments reach the constructor but are not stored.
 */
package com.taldavo.data.post;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * postCommentCount starts at 0 until setPostCommentCount is called.
 */
public class Comment extends Content {
    private int postCommentCount;
    /**
     * Starts empty, and getReplies returns this same list rather than a copy, so callers add
     * replies by changing it.
     */
    private List<Reply> replies = new ArrayList<>();

    public Comment(int rowId, String authorUid, String nickname, String content, int priority, String chapterNumber, int pageCount, Date publishedAt) {
        super(rowId, authorUid, nickname, content, publishedAt);
    }

    public void setPostCommentCount(int postCommentCount) {
        this.postCommentCount = postCommentCount;
    }

    public int getPostCommentCount() {
        return postCommentCount;
    }

    public List<Reply> getReplies() {
        return replies;
    }
}
