/*
 * nextCursor is accepted but dropped; page, items and both cursors go unchanged to PagedResult.
 */
package com.taldavo.model.profile;

import com.taldavo.data.PagedResult;
import java.util.List;

public class ReportPage extends PagedResult<Report> {
    public ReportPage(Double nextCursor, int page, List<Report> items, String cursor, String prev) {
        super(page, items, cursor, prev);
    }
}
