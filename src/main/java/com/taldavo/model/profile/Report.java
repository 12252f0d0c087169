package com.taldavo.model.profile;

import java.io.Serializable;
import java.util.Date;

public class Report implements Serializable {
    public Double score;
    public Date createdAt;
    public String note;

    /**
     * id and total are not stored; score may be null.
     */
    public Report(int id, Double score, int total, Date createdAt, String note) {
        this.score = score;
        this.createdAt = createdAt;
        this.note = note;
    }
}
