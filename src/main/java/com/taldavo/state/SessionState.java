package com.taldavo.state;

import java.util.ArrayList;

/**
 * Process-wide holder for the current page, count, name and item list. Obtain it only through
 * getInstance.
 */
public class SessionState {
    /**
     * volatile is required for the double-checked locking below, so no thread sees a partly
     * constructed instance.
     */
    private static volatile SessionState instance;
    private int page = 0;
    private int count = 0;
    private String name;
    /**
     * Stays null until setItems is called, so readers must handle null.
     */
    private ArrayList<Detail> items = null;

    private SessionState() {
    }

    public static SessionState getInstance() {
        if (instance == null) {
            synchronized (SessionState.class) {
                // Checked again under the lock, because another thread may have created the
                // instance while this one waited.
                if (instance == null) {
                    instance = new SessionState();
                }
            }
        }
        return instance;
    }

    public int getPage() {
        return page;
    }

    public int getCount() {
        return count;
    }

    public ArrayList<Detail> getItems() {
        return items;
    }

    public String getName() {
        return name;
    }

    public void setPage(final int newPage) {
        page = newPage;
    }

    public void setCount(final int count) {
        this.count = count;
    }

    public void setName(final String newName) {
        name = newName;
    }

    public void setItems(final ArrayList<Detail> newItems) {
        items = newItems;
    }

    public void onPageChanged(int pageNr) {
    }

    public void onCountChanged(int count) {
    }

    public void onNameChanged(String name) {
    }

    public void onErrorCode(int code) {
    }

    public void onErrorMessage(String m) {
    }

    /**
     * Plain holder for one item. tags stays null until setTags is called.
     */
    public static class Detail {
        private String body;
        private String heading;
        private ArrayList<String> tags = null;
        // No country has an icon of its own; -1 shows none.
        private int iconRes = -1;

        public int getIconRes() {
            return iconRes;
        }

        public String getBody() {
            return body;
        }

        public ArrayList<String> getTags() {
            return tags;
        }

        public String getHeading() {
            return heading;
        }

        public void setBody(final String body) {
            this.body = body;
        }

        public void setTags(final ArrayList<String> tags) {
            this.tags = tags;
        }

        public void setHeading(final String heading) {
            this.heading = heading;
        }

        public void onLoaded(int itemCount) {
        }
    }

    /**
     * Throws NumberFormatException unless the text is a base-10 int, including for null or empty
     * text. The parsed value is discarded and nothing is stored.
     */
    public void validateCount(final String newCount) {
        Integer.valueOf(newCount);
    }

    /**
     * Same rule as validateCount. The page itself is never updated here.
     */
    public void validatePage(final String newPage) {
        Integer.valueOf(newPage);
    }

}
