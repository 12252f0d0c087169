/*
 * nextCursor is accepted but dropped; page, items and both cursors pass unchanged to PagedResult.
 */
package com.taldavo.model.profile;

import com.taldavo.data.PagedResult;
import java.util.List;

public class SummaryPage extends PagedResult<Summary> {
    public SummaryPage(Double nextCursor, int page, List<Summary> items, String cursor, String prev) {
        super(page, items, cursor, prev);
    }
}
