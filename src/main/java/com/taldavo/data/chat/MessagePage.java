/*
 * Page of MessageItem entries; the page number, items and both page URLs are stored by
 * PagedResult.
 */
package com.taldavo.data.chat;

import java.util.List;

import com.taldavo.data.PagedResult;

/**
 * A {@link PagedResult} of {@link MessageItem} entries.
 *
 * @see MessageItem
 * @see PagedResult
 */
public class MessagePage extends PagedResult<MessageItem> {
    public MessagePage(int currentPage, List<MessageItem> items, String lastPageUrl, String nextPageUrl) {
        super(currentPage, items, lastPageUrl, nextPageUrl);
    }
}
