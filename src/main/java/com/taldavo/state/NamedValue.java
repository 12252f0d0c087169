/*
 * Holds a title and a subtitle; toString returns only the title.
 */
package com.taldavo.state;

public class NamedValue {
    public final String title;
    public final String subtitle;
    public NamedValue(int v, String title, String subtitle, int b) {
        this.title = title;
        this.subtitle = subtitle;
    }
    @Override
    public String toString() {
        return this.title;
    }
}
