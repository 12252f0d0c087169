/*
 * Wraps one page of posts with its page number and an optional set of hidden ids. setHiddenIds
 * builds that set by parsing strings with Integer.parseInt, and getVisibleItems leaves out every
 * post whose getId is in it. For example, ids 1, 2 and 3 with hidden {"2"} give 1 and 3.
 */
package com.taldavo.data.post;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class PostList<TPost extends PostBase> {
    private Set<Integer> hiddenIds;
    private List<TPost> items;
    private int page;

    /**
     * lastPage, perPage and total are not stored.
     */
    public PostList(List<TPost> posts, int currentPage, int lastPage, int perPage, int total) {
        items = posts;
        page = currentPage;
    }

    private List<TPost> getItems() {
        return items;
    }

    public int getPage() {
        return page;
    }

    public List<TPost> getVisibleItems() {
        // With no hidden ids, the stored list itself is returned, not a copy.
        if (hiddenIds == null || hiddenIds.size() == 0) return getItems();

        // Leave out items whose id is in the hidden set
        List<TPost> filtered = new ArrayList<>();
        for (TPost item : getItems()) {
            if (!hiddenIds.contains(item.getId())) {
                filtered.add(item);
            }
        }

        return filtered;
    }

    public void setHiddenIds(Set<String> strings) {
        // A null argument keeps any hidden set from an earlier call.
        if (strings == null) return;

        // The old set is replaced before parsing starts, so a non-numeric id throws
        // NumberFormatException and leaves only the ids parsed before it.
        hiddenIds = new HashSet<>(strings.size());
        for (String id : strings) {
            hiddenIds.add(Integer.parseInt(id));
        }
    }
}
