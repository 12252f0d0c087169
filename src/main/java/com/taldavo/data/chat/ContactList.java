/*
 * Page of ContactItem entries; the page number, item list and both page URLs are passed to
 * PagedResult, which holds them.
 */
package com.taldavo.data.chat;

import java.util.List;

import com.taldavo.data.PagedResult;

/**
 * A {@link PagedResult} of {@link ContactItem} entries.
 *
 * @see ContactItem
 * @see PagedResult
 */
public class ContactList extends PagedResult<ContactItem> {
    public ContactList(int currentPage, List<ContactItem> items, String userId, String lastPageUrl, String nextPageUrl) {
        super(currentPage, items, lastPageUrl, nextPageUrl);
    }
}
