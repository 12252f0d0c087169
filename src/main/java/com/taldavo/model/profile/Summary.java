package com.taldavo.model.profile;

import java.io.Serializable;

public class Summary implements Serializable {
    public int count;
    public String label;
    public Double min;
    public Double max;

    /**
     * min and max are boxed and may be null.
     */
    public Summary(int count, String label, Double min, Double max) {
        this.count = count;
        this.label = label;
        this.min = min;
        this.max = max;
    }
}
