package com.taldavo.data.post;

import java.util.Date;

public abstract class Content {
    private final int rowId;
    public final String author;
    private String content;
    private String title;
    private Date publishedAt;

    /**
     * The second argument becomes author and the third becomes title.
     */
    protected Content(int rowId, String parent, String authorId, String content, Date publishedAt) {
        this.rowId = rowId;
        this.author = parent;
        this.title = authorId;
        this.content = content;
        this.publishedAt = publishedAt;
    }

    public String getContent() {
        return content;
    }

    public int getRowId() {
        return rowId;
    }

    public String getTitle() {
        return title;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }
}
