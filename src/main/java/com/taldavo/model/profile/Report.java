package com.taldavo.model.profile;

import java.io.Serializable;
import java.util.Date;

public class Report implements Serializable {
    public Double points;
    public Date createdAt;
    public String reason;

    /**
     * id and total are not stored; points may be null.
     */
    public Report(int id, Double points, int total, Date createdAt, String reason) {
        this.points = points;
        this.createdAt = createdAt;
        this.reason = reason;
    }
}
