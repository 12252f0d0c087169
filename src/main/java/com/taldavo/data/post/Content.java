/*
 * Abstract base shared by Comment and Reply that stores a row id, author uid, nickname, text and
 * publish time. None of these change after construction, because the class has no setters.
 */
package com.taldavo.data.post;

import java.util.Date;

public abstract class Content {
    private final int rowId;
    /**
     * Only author is public and read directly; the other fields go through getters.
     */
    public final String author;
    private String content;
    private String nickname;
    private Date publishedAt;

    /**
     * author holds the author's uid.
     */
    protected Content(int rowId, String authorUid, String nickname, String content, Date publishedAt) {
        this.rowId = rowId;
        this.author = authorUid;
        this.nickname = nickname;
        this.content = content;
        this.publishedAt = publishedAt;
    }

    public String getContent() {
        return content;
    }

    public int getRowId() {
        return rowId;
    }

    public String getNickname() {
        return nickname;
    }

    public Date getPublishedAt() {
        return publishedAt;
    }
}
