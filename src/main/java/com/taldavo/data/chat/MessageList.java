/*
 * Page of Message items; the page number, items and last and next page URLs are all stored by
 * PagedResult.
 */
package com.taldavo.data.chat;

import java.util.List;

import com.taldavo.data.PagedResult;

/**
 * A {@link PagedResult} of {@link Message} items.
 *
 * @see Message
 * @see PagedResult
 */
public class MessageList extends PagedResult<Message> {
    public MessageList(int currentPage, List<Message> items, String lastPageUrl, String nextPageUrl) {
        super(currentPage, items, lastPageUrl, nextPageUrl);
    }
}
