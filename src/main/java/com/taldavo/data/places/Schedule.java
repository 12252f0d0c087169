/*
 * Keeps only the modified date from its constructor and returns it from getUpdatedAt.
 */
package com.taldavo.data.places;

import java.util.Date;

public class Schedule {
    Date updatedAt;

    public Schedule(int id, Date dateAdded, Date dateModified) {
        updatedAt = dateModified;
    }

    public Date getUpdatedAt() {
        return updatedAt;
    }
}
