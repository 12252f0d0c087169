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
    public ContactList(int ignoredInt, List<ContactItem> items, String unused, String nextPage, String previousPage) {
        super(ignoredInt, items, nextPage, previousPage);
    }
}
